/*
 * Exposes methods to JavaScript in a WebView for logging out, closing the page, copying text,
 * reading app, channel, custom and device values, and starting an external activity. Each older
 * name from IJSDeprecated forwards to its newer counterpart, so both names behave the same.
 * Methods that need the activity read it through a weak reference. Once the activity is gone or
 * finishing, they do nothing, or return false or an empty string.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.interfaces.IJS
import com.velberia.shiyou.omnisdk.project.interfaces.IJSDeprecated

import java.lang.ref.WeakReference

import org.json.JSONObject

class JSImpl(activity: Activity, val customParams: String?) : IJS, IJSDeprecated {
    companion object {
        private const val tag = "JSImpl# "
    }

    /**
     * Held weakly so that this bridge doesn't keep a closed activity from being garbage-collected.
     */
    private val mActivityReference: WeakReference<Activity> = WeakReference(activity)

    @JavascriptInterface
    override fun sgLogout(customParams: String): Boolean {
        return logout()
    }

    @JavascriptInterface
    override fun logout(): Boolean {
        mActivityReference.get()?.also { activity ->
            if (activity.isFinishing) return false

            SdkProject.instance.logout(activity, object : ResponseCallback {
                override fun onSuccess() {
                    LogUtils.i(tag, "logout success.")
                }

                override fun onFailure(responseCode: Pair<Int, String>) {
                    LogUtils.e(tag, "logout fail: $responseCode")
                }
            })
            // True means the logout was started, not that it succeeded; the outcome only reaches
            // the log through the callback.
            return true
        }
        return false
    }

    @JavascriptInterface
    override fun webClose() {
        closeWeb()
    }

    @JavascriptInterface
    override fun closeWeb() {
        mActivityReference.get()?.also { activity ->
            if (activity.isFinishing) return
            activity.finish()
        }
    }

    @JavascriptInterface
    override fun toCopy(content: String) {
        mActivityReference.get()?.also { activity ->
            if (activity.isFinishing) return
            try {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("omni-copy", content)
                clipboard.setPrimaryClip(clipData)
            } catch (e: Exception) {
                e.printDebugStackTrace()
            }
        }
    }

    @JavascriptInterface
    override fun getSGAppInfo(): String {
        return getChannelParams()
    }

    @JavascriptInterface
    override fun getChannelParams(): String {
        val map = mapOf(
            "OmniAppId" to SDKInfo.omniAppId,
            "OmniChannelId" to SDKInfo.omniChannelId,
        )
        // Produces a JSON object with the two keys OmniAppId and OmniChannelId.
        return map.toJson()
    }

    @JavascriptInterface
    override fun getCpCustomParams(): String {
        return getCpParams()
    }

    @JavascriptInterface
    override fun getCpParams(): String {
        // A null customParams from the constructor reaches JavaScript as an empty string.
        return customParams ?: ""
    }

    @JavascriptInterface
    override fun startActivity(strJson: String) {
        LogUtils.i(tag, "JS startActivity strJson: $strJson")
        if (TextUtils.isEmpty(strJson)) return
        mActivityReference.get()?.also { activity ->
            if (activity.isFinishing) return
            try {
                val jsonObj = JSONObject(strJson)
                val intent = Intent.parseUri(jsonObj.getString("intent"), 0)
                // With the component and selector cleared below, the system resolves the intent
                // only by its action, data and categories. BROWSABLE limits the match to
                // activities that declare they can be opened from a link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // Clears the four URI-permission grant bits and keeps every other flag, so the
                // started activity gets no read or write access to a URI through this intent.
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                // NEW_TASK places the target in its own task instead of this activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Throwable) {
                // Failures, including the case where no activity matches, are logged and not
                // reported back to JavaScript.
                LogUtils.i(tag, "startActivity failed: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    override fun getDeviceInfo(): String {
        // An empty string, not JSON, signals that the activity is gone or finishing.
        val activity = mActivityReference.get() ?: return ""
        if (activity.isFinishing) return ""
        val map = mapOf(
            "deviceId" to SharePreferenceUtils.getDeviceId(),
        )
        return map.toJson()
    }
}
