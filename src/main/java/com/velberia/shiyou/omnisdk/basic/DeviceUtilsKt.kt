/*
 * Exposes getCountryCode as a Context extension, named DeviceUtilsKt for Java callers.
 */
@file:JvmName("DeviceUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.content.Context

fun Context.getCountryCode(withISO3: Boolean = false): String {
    return DeviceUtils.getCountryCode(this, withISO3)
}
