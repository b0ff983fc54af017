/*
 * Small Kotlin extension helpers, exposed to Java through the class UtilsExtensionsKt. They cover
 * stack traces printed only when DEBUG_MODE is set, a branch on a nullable Boolean, and number
 * parsing that falls back to a default. They also convert yuan to cents through BigDecimal, parse
 * HTML across API levels, and keep two strings in SharePreferenceUtils under fixed keys.
 */
@file:JvmName("UtilsExtensionsKt")

package com.velberia.shiyou.omnisdk.basic

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.math.BigDecimal

private const val TAG = "Util.kt "

/**
 * As a const, this value is inlined into callers when they compile, so code using it must be
 * rebuilt to see a change.
 */
const val omniUserAgent = "Mobile [OMNI_SDK_ANDROID/1.0.5.2352;]"


fun Exception.printDebugStackTrace() {
    if (DEBUG_MODE) {
        printStackTrace()
    }
}

fun Error.printDebugStackTrace() {
    if (DEBUG_MODE) {
        printStackTrace()
    }
}

fun printDebugStackTrace(e: Throwable) {
    if (DEBUG_MODE) {
        e.printStackTrace()
    }
}

/**
 * Only true runs yes; both false and null run no.
 */
fun Boolean?.analyze(yes: () -> Unit, no: () -> Unit) {
    if (this == true) {
        yes()
    } else {
        no()
    }
}


/**
 * Parsing goes through String.toInt, which rejects surrounding spaces and fractions. "12" gives
 * 12, while " 12" or "1.5" go to LogUtils.debugThrowSecurityException and then, if that returns,
 * give defaultValue. The Long, Float and Double versions below follow the same pattern.
 */
fun String.toSafeInt(defaultValue: Int): Int {
    return try {
        toInt()
    } catch (e: NumberFormatException) {
        LogUtils.debugThrowSecurityException(TAG, e)
        defaultValue
    }
}

fun String.toSafeLong(defaultValue: Long): Long {
    return try {
        toLong()
    } catch (e: NumberFormatException) {
        LogUtils.debugThrowSecurityException(TAG, e)
        defaultValue
    }
}

fun String.toSafeFloat(defaultValue: Float): Float {
    return try {
        toFloat()
    } catch (e: NumberFormatException) {
        LogUtils.debugThrowSecurityException(TAG, e)
        defaultValue
    }
}

fun String.toSafeDouble(defaultValue: Double): Double {
    return try {
        toDouble()
    } catch (e: NumberFormatException) {
        LogUtils.debugThrowSecurityException(TAG, e)
        defaultValue
    }
}

/**
 * BigDecimal keeps the decimal text exact, and toInt drops any fraction of a cent. For example,
 * "12.34" gives 1234 and "1.005" gives 100. Empty or null gives 0. Non-numeric text throws
 * NumberFormatException.
 */
fun String.toCent(yuan: String?): Int {
    return if (yuan == null || yuan.isEmpty()) 0 else
        BigDecimal(yuan).multiply(BigDecimal(100)).toInt()
}

fun Double.toCent(yuan: Double): Int {
    // valueOf keeps the decimal form, so e.g. 0.29 becomes 29 cents rather than 28
    return BigDecimal.valueOf(yuan).multiply(BigDecimal(100)).toInt()
}

fun String.html(): Spanned {
    // From API 24 the flagged call is used, and FROM_HTML_MODE_LEGACY keeps the same parsing as
    // the single-argument call used on older levels.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

/**
 * Each setter and getter pair below reads and writes the same key, so renaming a key makes values
 * stored under the old name unreachable.
 */
private const val COUNTRY_CODE = "countryCode"
private const val UNIQUE_DEVICE_ID = "omni_sdk_unique_device_id"

fun SharePreferenceUtils.setCountryCodeList(countryCode: String) {
    this.putString(COUNTRY_CODE, countryCode)
}

fun SharePreferenceUtils.getCountryCodeList(): String {
    return this.getString(COUNTRY_CODE, "")
}

fun SharePreferenceUtils.setDeviceId(deviceId: String) {
    this.putString(UNIQUE_DEVICE_ID, deviceId)
}

fun SharePreferenceUtils.getDeviceId(): String {
    return this.getString(UNIQUE_DEVICE_ID, "")
}
