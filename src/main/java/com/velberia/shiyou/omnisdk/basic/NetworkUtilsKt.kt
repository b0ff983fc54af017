/*
 * Context receiver forms of the NetworkUtils checks. They repeat the same permission annotations,
 * so lint also checks callers of these wrappers.
 */
@file:JvmName("NetworkUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import androidx.annotation.RequiresPermission

@RequiresPermission(value = ACCESS_NETWORK_STATE)
fun Context.isConnected(): Boolean {
    return NetworkUtils.isConnected(this)
}

@RequiresPermission(value = ACCESS_NETWORK_STATE)
fun Context.isWifiConnected(): Boolean {
    return NetworkUtils.isWifiConnected(this)
}

@RequiresPermission(value = READ_PHONE_STATE)
fun Context.isPhoneDataConnected(): Boolean {
    return NetworkUtils.isPhoneDataConnected(this)
}
