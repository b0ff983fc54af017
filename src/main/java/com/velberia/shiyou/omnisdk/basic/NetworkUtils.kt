/*
 * Reports whether the device has a data connection, using ConnectivityManager and
 * TelephonyManager. isConnected combines the active network's info, isWifiConnected and
 * isPhoneDataConnected, and stops at the first one that is true. Each check returns false when the
 * context fails ActivityUtils.checkNotNull or the system service is null, and the two helper
 * checks also return false on an exception. Deprecation warnings are suppressed for the older
 * connectivity calls it uses, such as activeNetworkInfo and getNetworkInfo.
 */
package com.velberia.shiyou.omnisdk.basic

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission

@Suppress("DEPRECATION")
object NetworkUtils {
    private const val TAG = "NetworkUtils# "

    @RequiresPermission(ACCESS_NETWORK_STATE)
    fun isConnected(context: Context): Boolean {
        // True if the active network (of any transport), Wi-Fi or mobile data reports connected;
        // the mobile data check also needs READ_PHONE_STATE.
        return ActivityUtils.checkNotNull(context) && ((context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true
                || isWifiConnected(context) || isPhoneDataConnected(context))
    }
    @RequiresPermission(ACCESS_NETWORK_STATE)
    fun isWifiConnected(context: Context): Boolean {
        if (ActivityUtils.checkNotNull(context).not()) {
            return false
        }
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm == null) {
                return false
            }
            // On API 23 and up the active network counts only when its transport is Wi-Fi.
            if (PlatformUtils.is23OrHigher()) {
                val activeNetwork = cm.activeNetwork
                val allNetworks = cm.allNetworks
                // Walks allNetworks looking for the active one. If there is no active network, or
                // it is not in the list, the loop ends and the method returns false.
                for (network in allNetworks) {
                    if (network == activeNetwork) {
                        LogUtils.debugD(TAG, "isWifiConnected activeNetwork: " + activeNetwork)
                        val isConnected = cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                        LogUtils.debugD(TAG, "isWifiConnected isConnected: $isConnected")
                        return isConnected
                    }
                }
            } else {
                // Below API 23 the Wi-Fi network info is queried directly; a null info falls
                // through to false.
                val info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (info != null) {
                    LogUtils.debugD(TAG, "isWifiConnected isConnected: " + info.isConnected)
                    return info.isConnected
                }
            }
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "isWifiConnected exception: $e")
        }
        return false
    }
    @RequiresPermission(READ_PHONE_STATE)
    fun isPhoneDataConnected(context: Context): Boolean {
        if (ActivityUtils.checkNotNull(context).not()) {
            return false
        }
        try {
            val teleManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (teleManager == null) {
                return false
            }
            val dataState = teleManager.dataState
            LogUtils.debugD(TAG, "isPhoneDataConnected iDataState: $dataState")
            // Every state other than DATA_DISCONNECTED counts as connected, so DATA_CONNECTING and
            // DATA_SUSPENDED also return true.
            return dataState != TelephonyManager.DATA_DISCONNECTED
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "isPhoneDataConnected exception: $e")
        }
        return false
    }
}
