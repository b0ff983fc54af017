/*
 * Shares text or an image from an Activity and picks the first handler it finds: a plugin
 * registered for the platform, then the current channel, then a system ACTION_SEND intent. share
 * runs on an IO coroutine. For screenshot shares it first captures the screen and stores the
 * resulting URI back into param.imageUri, so whichever handler runs next sees that URI. The system
 * path treats the platform string as a package name and targets that app's share activity when one
 * resolves. It reports success or failure through the ResponseCallback.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.velberia.shiyou.omnisdk.basic.ActivityUtils
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.screenshot
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toUri
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  default share system intent.
 *
 * 截屏分享
 *
 * 分享优先级: plugin > channel > system.
 *
 */
class ShareManager private constructor() {

    /**
     * The holder object yields one instance, created when the JVM first initializes the holder.
     */
    private object SingletonHolder {
        val holder = ShareManager()
    }

    companion object {
        private const val TAG = "ShareManager# "
        val instance: ShareManager = SingletonHolder.holder
    }

     /**
      * Returns at once; all of the work, including the chosen handler's share call, runs on
      * Dispatchers.IO.
      */
     fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback) {
         CoroutineScope(Dispatchers.IO).launch {
             if(isScreenshotShare(param.imageType)) {
                 // A screenshot is taken only when storage permission is held and no imageUri was
                 // supplied; otherwise the existing imageUri is kept and a warning is logged.
                 if (!PermissionManager.hasSdCardPermission(activity) || param.imageUri.isNotEmpty()) {
                     LogUtils.w(TAG, "${param}.imageUri no write_external_storage permission")
                 } else {
                     val bitmap: Bitmap? = activity.screenshot()
                     // If the screenshot fails, the URI is left empty.
                     param.imageUri = bitmap?.let { it.toUri(activity) }?.toString() ?: ""
                 }
             }

             LogUtils.i(TAG, "platform: $platform ,ShareParam: $param")

             // When a plugin exists for the platform it handles the share, and the channel and
             // system paths are skipped.
             PluginManager.instance.getPlugin(platform)?.let {
                 LogUtils.debugI(TAG, "$platform-plugin-share start")
                 it.share(activity, param, callback)
             } ?: run {
                 // The channel is passed over when it reports NO_SHARE as supported or when no
                 // channel exists, and the share then falls through to the system intent.
                 ChannelManager.instance.channel?.takeIf{
                     !it.isSupported(ChannelFunctionName.NO_SHARE.name)
                 }?.let {
                     LogUtils.debugI(TAG, "channel-share start")
                     it.share(activity, param, callback)
                 } ?: run {
                     shareSystemIntent(activity, platform, param, callback)
                 }
             }
         }
    }

    private fun shareSystemIntent(
        activity: Activity,
        platform: String,
        param: ShareParam,
        callback: ResponseCallback,
    ) {
        LogUtils.debugI(TAG, "shareSystemIntent start")
        // Network image share needs the storage permission.
        if( isNetworkUrlShare(param.imageType) && !PermissionManager.hasSdCardPermission(activity) ){
            // Network images without the permission fail here, before any intent is built.
            callback.onFailure(404 to "no write_external_storage permission")
            return
        }
        // Null when no share activity resolves for platform; the intent is then left implicit.
        val className = shareClassName(activity, platform)
        when (param.type) {
            ShareType.IMAGE -> {
                // Image shares resolve their URI on another IO coroutine, because a network image
                // is first turned into a bitmap and then stored as a URI.
                CoroutineScope(Dispatchers.IO).launch {
                    // An unknown image type or a failed bitmap conversion leaves uri null, and the
                    // intent is still sent with that null stream.
                    val uri : Uri? = when(param.imageType){
                        ShareImageType.NETWORK -> {
                            val bitmap: Bitmap? = param.imageUri.toBitmap()
                            bitmap?.let { it.toUri(activity) }
                        }
                        ShareImageType.LOCAL, ShareImageType.SCREENSHOT -> {
                            param.imageUri.toUri()
                        }
                        else -> null
                    }

                    val intent = Intent()
                    commentIntent(intent, className, platform, param.title)
                    intent.putExtra(Intent.EXTRA_TEXT, param.description)
                    intent.putExtra(Intent.EXTRA_STREAM, uri).type = "image/*"
                    ActivityUtils.startActivity(activity, intent)
                    // onSuccess is called right after the activity is launched, not after the user
                    // completes the share.
                    callback.onSuccess()
                }
            }
            ShareType.LINK -> {
                // The text is the description and the link joined by "#"; for example, "Hi" and
                // "L" give "Hi#L".
                val intent = Intent()
                commentIntent(intent, className, platform, param.title)
                intent.putExtra(Intent.EXTRA_TEXT, param.description + "#" + param.link).type =
                    "text/plain"
                ActivityUtils.startActivity(activity, intent)
                callback.onSuccess()
            }
            else -> {
                // Any share type other than IMAGE or LINK fails with code 1600.
                callback.onFailure(1600 to "no share type")
            }
        }
    }

    private fun commentIntent(
        intent: Intent,
        className: String?,
        packageName: String,
        title: String?,
    ) {
        // Package and class are set together only when className is known, so the intent names a
        // single activity; with null, any matching handler may receive it.
        intent.action = Intent.ACTION_SEND
        className?.let {
            intent.setPackage(packageName).setClassName(packageName, it)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
    }

    private fun shareClassName(context: Context, packageName: String): String? {
       // Null when there is no resolve info or activityInfo for that package.
       return AppUtils.getShareResolveInfo(context, packageName)?.activityInfo?.name
    }

    private fun isScreenshotShare(type: ShareImageType): Boolean{
        return type == ShareImageType.SCREENSHOT
    }

    private fun isNetworkUrlShare(type: ShareImageType): Boolean{
        return type == ShareImageType.NETWORK
    }

}
