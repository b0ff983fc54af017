/*
 * Channel whose own support check answers only for the NO_LOGIN, NO_PAY and NO_SHARE function
 * names, and whose only extra method is the score dialog. Its lifecycle hooks are empty.
 * openUserCenter only defers to the base class and logs. showScoreDialog shows a three-item dialog
 * and reports the user's choice through the ResponseCallback as either success or a coded failure.
 */
package com.velberia.shiyou.omnisdk.channel.website

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.DialogUIUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

class OmniChannel : Channel() {
    private val tag = "website_en Channel# "

    /**
     * Compares against enum constant names, so callers must pass ChannelFunctionName entries'
     * name. Any other string returns false.
     */
    override fun isSupported(functionName: String): Boolean {
        return functionName == ChannelFunctionName.NO_LOGIN.name ||
                functionName == ChannelFunctionName.NO_PAY.name ||
                functionName == ChannelFunctionName.NO_SHARE.name
    }

    /**
     * The comparison is exact and case-sensitive; every other method name returns false.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return "showScoreDialog" == methodName
    }

    /**
     * This hook and every lifecycle and application hook below are no-ops.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onStart(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onApplicationCreate(application: Application) {
    }

    override fun onApplicationLowMemory() {
    }

    override fun onApplicationTerminate() {
    }

    override fun onApplicationTrimMemory() {
    }


    /**
     * Runs the base implementation first, then only logs that this channel has no user center.
     */
    override fun openUserCenter(context: Context) {
        super.openUserCenter(context)
        LogUtils.debugD(tag, "website not support")
    }

    override fun showScoreDialog(context: Context, callback: ResponseCallback) {

        // score_title is used as a format string, with the app name as its single argument.
        val title = String.format(
            getString("score_title", context), AppUtils.getAppName(
                context
            )
        )
        // The item order fixes the which index handled below: 0 is praise, 1 is bad, 2 is later.
        val items = arrayOf(
            getString("score_praise", context),
            getString(
                "score_bad", context
            ), getString("score_later", context)
        )

        // The listener only dispatches on which. An index outside 0..2 calls neither callback
        // method.
        DialogUIUtils.showItemsDialog(context,
            title,
            items,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    // Praise opens the store page for this package; success is reported only if
                    // the store activity starts, failure if no store is installed.
                    0 -> {
                        run {
                            try {
                                val packageName = context.packageName
                                LogUtils.debugI(tag, "packageName: $packageName")
                                val uri = Uri.parse("market://details?id=$packageName")
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                context.startActivity(intent)
                                callback.onSuccess()
                            } catch (e: ActivityNotFoundException) {
                                printDebugStackTrace(e)
                                LogUtils.debugI(tag, "没有安装应用市场")
                                callback.onFailure(OmniResponseCode.unknownError)

                            }
                        }
                    }
                    1 -> {
                        run {
                            // A low rating is reported as failure code 2, so callers can tell it
                            // apart from a cancel.
                            callback.onFailure(Pair(2, "no 5 stars"))
                        }
                    }
                    2 -> {
                        run {
                            // Choosing later is reported as a user cancel with code 1.
                            callback.onFailure(Pair(1, "user cancel"))
                        }
                    }
                }
            })
    }
}
