/*
 * Starts BrowserActivity. The URL overload returns early on a failed context check or an empty
 * URL, stores the URL and customParams under the activity's extra keys, and hands over to the
 * Intent overload, which targets BrowserActivity and starts it through ActivityUtils.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.basic.ActivityUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity

object BrowserUtils {

    private const val TAG = "BrowserUtils# "

    fun startBrowser(context: Context, url: String, customParams: String = "") {
        if (!ActivityUtils.checkNotNull(context)) {
            return
        }
        if (url.isEmpty()) {
            LogUtils.debugD(TAG, "startFromUrl url con't be null")
            return
        }
        val intent = Intent()
        intent.putExtra(BrowserActivity.keyUrl, url)
        // An empty customParams, the default, makes BrowserActivity skip both the title and the
        // extra headers.
        intent.putExtra(BrowserActivity.keyCustomParams, customParams)
        startBrowser(context, intent)
    }

    fun startBrowser(context: Context, intent: Intent) {
        if (!ActivityUtils.checkNotNull(context)) {
            return
        }
        // Replaces any component already set on a caller's intent while keeping its extras.
        intent.setClass(context, BrowserActivity::class.java)
        ActivityUtils.startActivity(context, intent)
    }

}
