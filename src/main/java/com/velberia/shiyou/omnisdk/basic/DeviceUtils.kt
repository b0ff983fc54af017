/*
 * Gathers device identifiers, country, language and model strings for the SDK; the lookups log
 * failures and return UNKNOWN or an empty string instead of throwing. getDeviceId joins the IMEI,
 * Android ID and serial lookups and hashes the result with Md5Utils, switching to a UUID built
 * from Build fields when all three report UNKNOWN. getCountryCode asks the SIM first and falls
 * back to the locale in the resource configuration. Lookups that use a Context first check it with
 * ActivityUtils.checkNotNull, and the IMEI, serial and MAC lookups also check permissions with
 * AppUtils.hasPermissions.
 */
package com.velberia.shiyou.omnisdk.basic

import android.Manifest
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    /**
     * Sentinel returned on failure by several getters; getDeviceId spots the all-failed case by
     * comparing against three copies of it joined together.
     */
    private val UNKNOWN = "unknown"
    private val TAG: String = "DeviceUtils# "

    /**
     * 获取设备id
     * [getImei] [getAndroidId] [getSerialNumber] [getUUID]
     */
    fun getDeviceId(context: Context): String {
        // Plain concatenation, so each part's failure value matters: three UNKNOWNs give exactly
        // the triple checked below, but an empty serial from getSerialNumber yields a different
        // string, which is hashed instead.
        val deviceID = getImei(context) + getAndroidId(context) + getSerialNumber(context)
        LogUtils.debugD(TAG, "getDeviceId deviceID-source : $deviceID")
        return if (deviceID == UNKNOWN + UNKNOWN + UNKNOWN) {
            getUUID() // 使用根据设备信息生成的UUID
        } else {
            // A null digest from Md5Utils also falls back to the Build-derived UUID.
            Md5Utils.md5(deviceID) ?: getUUID()
        }
    }

    /**
     * 获取IMEI
     */
    private fun getImei(context: Context): String {
        // Returns UNKNOWN when the context is rejected, READ_PHONE_STATE is missing, no telephony
        // service exists, the value is empty, or the lookup throws.
        var imei: String = UNKNOWN

        if (!ActivityUtils.checkNotNull(context)) return imei
        if (!AppUtils.hasPermissions(context, arrayOf(Manifest.permission.READ_PHONE_STATE))) {
            LogUtils.e(TAG, "getImei no-permission: READ_PHONE_STATE")
            return UNKNOWN
        }

        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (tm != null) {
                // API 26 and up read the imei property; older releases use deviceId.
                if (PlatformUtils.is26OrHigher()) {
                    imei = (tm as TelephonyManager).imei
                } else {
                    imei = (tm as TelephonyManager).deviceId
                }
                LogUtils.debugD(TAG, "getImei imei: $imei")

                // An empty or null value falls through to the UNKNOWN return at the end.
                if (TextUtils.isEmpty(imei)) { //continue
                } else {
                    return imei
                }
            }
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "getImei exception: $e")
        }

        return UNKNOWN
    }

    /**
     * 获取安卓ID ANDROID_ID
     */
    fun getAndroidId(context: Context): String {
        // The value read from Settings is returned as is; UNKNOWN remains only when the context is
        // rejected or the lookup throws.
        var androidId: String = UNKNOWN

        if (!ActivityUtils.checkNotNull(context)) return androidId

        try {
            androidId = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "getAndroidId exception: $e")
        }

        LogUtils.debugD(TAG, "getAndroidId androidId: $androidId")
        return androidId
    }

    /**
     * 获取Serial Number
     */
    private fun getSerialNumber(context: Context): String {
        // Unlike the other identifier lookups, this can return an empty string: reflection
        // replaces UNKNOWN with the property value, and the branch below keeps that empty value
        // when it finds nothing better.
        var serialNumber: String = UNKNOWN

        if (!ActivityUtils.checkNotNull(context)) return serialNumber

        // 优先采用反射获取，获取不到再使用Build.getSerial()/Build.SERIAL
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            if (clazz != null) {
                val getMethod = clazz.getMethod("get", String::class.java, String::class.java)
                if (getMethod != null) {
                    // SystemProperties.get(key, default) is static, so the receiver passed to
                    // invoke is ignored; the empty default is what lets the Build fallback below
                    // run.
                    serialNumber =
                        getMethod.invoke(clazz, "ro.serialno", "") as String
                }
            }
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "getSerialNumber exception: $e")
        }
        LogUtils.d(TAG, "getSerialNumber simSerialNumber-getMethod: $serialNumber")

        if (TextUtils.isEmpty(serialNumber)) {
            if (PlatformUtils.is26OrHigher()) {
                if (AppUtils.hasPermissions(context, arrayOf(Manifest.permission.READ_PHONE_STATE))) {
                    // Without the permission, the empty string from reflection is returned, not
                    // UNKNOWN. From Android 10 getSerial throws a SecurityException for ordinary
                    // apps even with the permission; the empty string is kept then too.
                    try {
                        serialNumber = Build.getSerial()
                    } catch (e: SecurityException) {
                        LogUtils.debugD(TAG, "getSerialNumber exception: $e")
                    }
                } else {
                    LogUtils.e(TAG, "getSerialNumber no-permission: READ_PHONE_STATE")
                }
            } else {
                // Before API 26 the Build.SERIAL field is read directly, without a permission
                // check.
                serialNumber = Build.SERIAL
            }
        }

        LogUtils.debugD(TAG, "getSerialNumber simSerialNumber: $serialNumber")
        return serialNumber
    }

    /**
     * 获取UUID
     */
    private fun getUUID(): String {
        // The key is a fixed digit prefix followed by the last digit of each Build field's length;
        // for example, a BRAND of length 12 contributes 2. The UUID's two halves are the hash
        // codes of that key and of Build.SERIAL, so equal Build values give the same UUID.
        var uuid: String = UNKNOWN

        try {
            val DEV_IDEN = "2774865" +
                    Build.BOARD.length % 10 +
                    Build.BRAND.length % 10 +
                    Build.DEVICE.length % 10 +
                    Build.HARDWARE.length % 10 +
                    Build.ID.length % 10 +
                    Build.MODEL.length % 10 +
                    Build.PRODUCT.length % 10 +
                    Build.SERIAL.length % 10

            uuid = UUID(DEV_IDEN.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "getUUID exception: $e")
        }
        LogUtils.debugD(TAG, "getUUID UUID: $uuid")

        return uuid;
    }

    /**
     * 获取MAC地址
     */
    fun getMacAddress(context: Context): String {
        // Returns UNKNOWN when the context is rejected, ACCESS_WIFI_STATE is missing or the lookup
        // throws; otherwise whatever WifiInfo reports is returned unchanged.
        var macAddress = UNKNOWN

        if (!ActivityUtils.checkNotNull(context)) return macAddress
        if (!AppUtils.hasPermissions(context, arrayOf(Manifest.permission.ACCESS_WIFI_STATE))) {
            LogUtils.e(TAG, "getMacAddress no-permission: ACCESS_WIFI_STATE")
            return UNKNOWN
        }

        try {
            // The Wi-Fi service is taken from the application context rather than from the passed
            // context.
            val wifiService = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
            if (wifiService != null) {
                val wifiInfo: WifiInfo? = (wifiService as WifiManager).getConnectionInfo()
                if (wifiInfo != null) {
                    LogUtils.debugD(TAG, "getMacAddress macAddress: ${wifiInfo.macAddress}")
                    macAddress = wifiInfo.macAddress
                    return macAddress
                }
            }
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "getMacAddress exception: $e")
        }

        return UNKNOWN
    }

    /**
     * 获取国家代码
     *
     * @param context   Context
     * @param withISO3 是否获取ISO3CountryCode
     * @return 国家代码
     */
    fun getCountryCode(context: Context, withISO3: Boolean = false): String {
        // A rejected context gives an empty string, not UNKNOWN. With an empty SIM country,
        // withISO3 true asks the configuration locale for a three-letter code and false for a
        // two-letter one.
        if (!ActivityUtils.checkNotNull(context)) return ""
        var countryCode = getCountryCodeBySim(context)
        if (TextUtils.isEmpty(countryCode)) {
            // 获取不到国家代码的时候，使用Configuration 兜底
            countryCode = getCountryCodeByConfiguration(context, withISO3)
        }
        LogUtils.debugD(TAG, "getCountryCode: countryCode $countryCode")
        return countryCode
    }

    /**
     * 从SIM卡中获取国家代码
     *
     * @param context Context
     * @return 国家代码
     */
    private fun getCountryCodeBySim(context: Context): String {
        var countryCode = ""
        if (!ActivityUtils.checkNotNull(context)) return countryCode

        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (tm != null) {
                // The SIM's ISO code is upper-cased with the default locale; any failure leaves
                // the empty string, so getCountryCode uses the configuration instead.
                countryCode = (tm as TelephonyManager).simCountryIso.toUpperCase(Locale.getDefault())
            }
        } catch (e: Exception) {
            LogUtils.debugE(TAG, "getCountryCodeBySim exception: $e")
        }

        LogUtils.debugD(TAG, "getCountryCodeBySim countryCode: $countryCode")
        return countryCode
    }

    /**
     * [withISO3] true 获取国家代码-ISO3，否则国家代码-ISOA2
     * @param context 上下文
     * @param withISO3
     * @return String 国家代码-ISO3 / 国家代码-ISOA2
     */
    private fun getCountryCodeByConfiguration(context: Context, withISO3: Boolean = false): String {
        var isoCountryCode = ""
        if (!ActivityUtils.checkNotNull(context)) return isoCountryCode

        try {
            LogUtils.debugD(TAG, "getCountryCodeByConfiguration: is withISO3 $withISO3")
            // API 24 and up take the first entry of the configuration's locale list; older
            // releases read the single locale field.
            if (PlatformUtils.is24OrHigher()) {
                if (withISO3) {
                    // isO3Country gives an empty string for a locale without a country, which
                    // triggers the two-letter fallback; if it throws MissingResourceException, the
                    // catch returns the empty initial value.
                    isoCountryCode = context.resources.configuration.locales.get(0).isO3Country
                    if (TextUtils.isEmpty(isoCountryCode)) { // 兜底逻辑，若解析不到ISO3结果，则取一次国家地区码
                        isoCountryCode = context.resources.configuration.locales.get(0).country
                    }
                } else {
                    isoCountryCode = context.resources.configuration.locales.get(0).country
                }
            } else {
                if (withISO3) {
                    isoCountryCode = context.resources.configuration.locale.isO3Country
                    if (TextUtils.isEmpty(isoCountryCode)) { // 兜底逻辑，若解析不到ISO3结果，则取一次国家地区码
                        isoCountryCode = context.resources.configuration.locale.country
                    }
                } else {
                    isoCountryCode = context.resources.configuration.locale.country
                }
            }
        } catch (e: Exception) {
            LogUtils.debugE(TAG, "getCountryCodeByConfiguration exception: $e")
        }

        LogUtils.debugD(TAG, "getCountryCodeByConfiguration: countryCode $isoCountryCode")
        return isoCountryCode
    }

    /**
     * 获取机器语言
     */
    fun getLanguage(): String {
        // ISO 639-1 Code, the two letter ISO Language Code.
        val locale = if (PlatformUtils.is24OrHigher()) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }
        // The lower-cased language and upper-cased country are joined by a hyphen: en and US give
        // en-US, and a locale without a country gives en- with a trailing hyphen.
        val language = locale.language.toLowerCase(Locale.getDefault())

        val country = locale.country.toUpperCase(Locale.getDefault())

        return "${language}-${country}"
    }

    /**
     * 获取手机型号
     */
    fun getPhoneModel(): String {
        // 手机型号-版本号
        return "${Build.MODEL},${Build.VERSION.RELEASE}"
    }
}
