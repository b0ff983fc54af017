/*
 * Launches the in-app browser screen. The URL overload rejects an empty url, puts url and
 * customParams into the extras hrefUrl and customParams, and hands off to the Intent overload.
 * That overload resolves BrowserActivity by name through reflection and starts it.
 */
package com.velberia.shiyou.omnisdk.channel.website

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.basic.ActivityUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.ReflectUtils

fun startBrowser(context: Context, url: String, customParams: String = "") {

    if (!ActivityUtils.checkNotNull(context)) {
        return
    }
    if (url.isEmpty()) {
        LogUtils.debugD("website_en", "startFromUrl url con't be null")
        return
    }
    val intent = Intent()
    intent.putExtra("hrefUrl", url)
    intent.putExtra("customParams", customParams)
    startBrowser(context, intent)
}

fun startBrowser(context: Context, intent: Intent) {
    if (!ActivityUtils.checkNotNull(context)) {
        return
    }
    // The instance is created only to get its Class for setClass.
    val activity = ReflectUtils.reflect("com.velberia.shiyou.omnisdk.project.ui.BrowserActivity")
        .newInstance().get() as Activity
    intent.setClass(context, activity.javaClass)
    ActivityUtils.startActivity(context, intent)
}
