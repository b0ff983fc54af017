/*
 * One process-wide timestamp throttles clicks through isFastDoubleClick, and a separate check
 * tells whether an Activity can still be used.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity

object UIUtils {
    private var lastClickTime: Long = 0
    val isFastDoubleClick: Boolean
        get() {
            val time = System.currentTimeMillis()
            val interval = time - lastClickTime
            // The timestamp moves only when a click is accepted. For example, after an accepted
            // click at 1000 ms, a call at 2000 ms returns true and leaves the timestamp at 1000,
            // and a call at 2600 ms returns false and stores 2600. An interval of 0 or less also
            // counts as accepted.
            if (1 <= interval && 1500 >= interval) {
                return true
            }
            lastClickTime = time
            return false
        }

    fun isActivityFinishing(activity: Activity?): Boolean {
        // A null Activity counts as finishing, so callers can skip UI work with a single check.
        return activity == null || activity.isFinishing || activity.isDestroyed
    }
}
