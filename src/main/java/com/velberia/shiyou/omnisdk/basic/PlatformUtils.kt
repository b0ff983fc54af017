/*
 * Version gates that compare the running device's SDK_INT with named API levels. Each isNNOrHigher
 * is true at that level or above: on SDK_INT 26, is24OrHigher is true and is28OrHigher is false.
 */
package com.velberia.shiyou.omnisdk.basic

import android.os.Build

object PlatformUtils {
    fun is21OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.LOLLIPOP)
    }

    fun is22OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.LOLLIPOP_MR1)
    }

    fun is23OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.M)
    }

    fun is24OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.N)
    }

    fun is26OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.O)
    }

    fun is28OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.P)
    }

    fun is29OrHigher(): Boolean {
        return compareVersion(Build.VERSION_CODES.Q)
    }

    /**
     * The comparison is inclusive, so the named level itself passes.
     */
    private fun compareVersion(version: Int): Boolean {
        return Build.VERSION.SDK_INT >= version
    }
}
