/*
 * Runs one Facebook share, either a link or a single photo, through a ShareDialog and reports the
 * outcome to a FacebookApiCallback<String>. execute must run first: it stores the callback, then
 * initShare creates the dialog and registers its listener on the shared FacebookApi
 * callbackManager, and only after that is content built and shown. Failures reach the callback as
 * one of three ResponseCode pairs, or as OmniResponseCode.shareTypeError for GROUP_LINK. Success
 * passes on a post id.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

import android.app.Activity
import android.net.Uri
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toUri
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Facebook分享基础进程
 */
internal class FacebookShareProcess(
    // activity不可以为Application
    private val activity: Activity,
    private val shareParam: ShareParam
) {
    private val tag = "FacebookShareProcess"
    /**
     * Assigned in execute before any dispatch, because the GROUP_LINK branch and the synchronous
     * failure paths read it straight away; reading it before assignment throws.
     */
    private lateinit var shareCallback: FacebookApiCallback<String>
    /**
     * Created in initShare, and the share methods call show on it, so initShare has to run before
     * them.
     */
    private lateinit var shareDialog: ShareDialog // facebook分享对话框

    /**
     * 执行基础分享进程
     */
    fun execute(callback: FacebookApiCallback<String>) {
        shareCallback = callback

        // 初始化分享
        initShare()

        // 分发处理分享的内容（链接、图片、临时群临时群通关链接）
        when (shareParam.type) {
            // Any type other than LINK, IMAGE or GROUP_LINK falls into the empty else branch, so
            // the callback is never invoked for it.
            ShareType.LINK -> shareLinkContent()
            ShareType.IMAGE -> shareImageContent()
            // GROUP_LINK is not supported and is reported as a share type error.
            ShareType.GROUP_LINK -> {
                LogUtils.w(tag, "facebook no support GROUP_LINK")
                shareCallback.onError(OmniResponseCode.shareTypeError)
            }
            else -> {}
        }
    }

    /**
     * 初始化分享对话框
     */
    private fun initShare() {
        shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(
            FacebookApi.getInstance().callbackManager,
            object : FacebookCallback<Sharer.Result?> {
                // 成功的回调
                override fun onSuccess(result: Sharer.Result?) {
                    // The result or its postId can be null, and in that case the literal "success"
                    // is passed on as the result string.
                    val postId = result?.postId ?: "success"
                    callbackShareSucceeded(postId)
                }

                // 取消的回调
                override fun onCancel() {
                    callbackShareCancelled()
                }

                // 错误的回调
                override fun onError(error: FacebookException?) {
                    // callbackShareFailed only logs the exception message; the caller receives the
                    // failedToShare pair's own message.
                    callbackShareFailed(ResponseCode.failedToShare.first, error?.message)
                }
            })
    }

    /**
     * 分享链接（uri链接）
     */
    private fun shareLinkContent() {
        // When canShow returns false, the failure is reported as facebookSdkFailedToShare and
        // nothing is shown.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            // 分享的链接
            val contentUrl = shareParam.link
            // A blank link, such as "" or "  ", is rejected as sharedContentIsInvalid before
            // Uri.parse is reached.
            if (contentUrl.isNotBlank()) {
                // 分享的内容
                val shareLinkContent =
                    ShareLinkContent.Builder()
                        .setContentTitle(shareParam.title) // 分享的标题
                        .setContentDescription(shareParam.description) // 分享的描述
                        .setContentUrl(Uri.parse(contentUrl)) // 分享的链接
                        .build()

                // 显示分享弹出框
                shareDialog.show(shareLinkContent)
            } else {
                // 错误的分享内容
                callbackShareFailed(
                    ResponseCode.sharedContentIsInvalid.first,
                    ResponseCode.sharedContentIsInvalid.second
                )
            }
        } else {
            // facebook sdk分享的问题
            callbackShareFailed(
                ResponseCode.facebookSdkFailedToShare.first,
                ResponseCode.facebookSdkFailedToShare.second
            )
        }
    }

    /**
     * 分享图片
     */
    private fun shareImageContent() {
        // The canShow check runs synchronously before the coroutine starts, so a false result is
        // reported on the calling thread.
        if (ShareDialog.canShow(SharePhotoContent::class.java)) {
            // Decoding a network image does blocking I/O, so it runs off the main thread; the
            // dialog is then shown and the callbacks are invoked back on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                // 分享的图片
                val sharePhoto: SharePhoto = withContext(Dispatchers.IO) { with(SharePhoto.Builder()) {
                    // 分享的图片类型
                    // 1.网络图片进行内存中的Bitmap生成,直接通过{@link SharePhoto.Builder#setBitmap()}直接赋值;
                    // 2.本地图片（相册、截图）通过转换成facebook提供的路径格式，通过{@link SharePhoto.Builder#setImageUrl()}直接赋值。
                    when (shareParam.imageType) {
                        // Only NETWORK images become a Bitmap through toBitmap. LOCAL, SCREENSHOT
                        // and any other type are set as an image URI, so the else branch behaves
                        // like the LOCAL case.
                        ShareImageType.NETWORK -> setBitmap(shareParam.imageUri.toBitmap())
                        ShareImageType.LOCAL, ShareImageType.SCREENSHOT ->
                            setImageUrl(shareParam.imageUri.toUri())
                        else -> setImageUrl(shareParam.imageUri.toUri())
                    }
                    build()
                } }
                // Both values are logged before the check below. If the builder ended up with
                // neither, the dialog is not shown and sharedContentIsInvalid is reported instead.
                LogUtils.i(
                    tag,
                    "photo, bitmap :${sharePhoto.bitmap}, imageUrl :${sharePhoto.imageUrl}"
                )

                // 必须要求 photo.bitmap 或者 photo.imageUrl
                if (sharePhoto.bitmap != null || sharePhoto.imageUrl != null) {
                    // 分享的内容
                    val sharePhotoContent = with(SharePhotoContent.Builder()) {
                        // Exactly one photo is added, so each share carries a single image.
                        addPhoto(sharePhoto)
                        // 显示或生成内容。
                        build()
                    }

                    // 分享
                    shareDialog.show(sharePhotoContent)
                } else {
                    // 错误的分享内容
                    callbackShareFailed(
                        ResponseCode.sharedContentIsInvalid.first,
                        ResponseCode.sharedContentIsInvalid.second
                    )
                }
            }
        } else {
            // facebook sdk分享的问题
            callbackShareFailed(
                ResponseCode.facebookSdkFailedToShare.first,
                ResponseCode.facebookSdkFailedToShare.second
            )
        }

    }

    /**
     * 分享被取消
     */
    private fun callbackShareCancelled() {
        LogUtils.e(tag, "share cancelled")
        shareCallback.onCancel()
    }

    /**
     * 分享失败
     */
    private fun callbackShareFailed(code: Int, errorMessage: String?) {
        LogUtils.e(tag, "failed to share with facebook => [code = $code ,message = $errorMessage]")
        // Codes are mapped back to their full pair by first value. Every caller in this class
        // passes one of the three ResponseCode codes, so unknownError is only the fallback for any
        // other value.
        val errCode =  when (code) { // 映射错误码
                ResponseCode.failedToShare.first -> ResponseCode.failedToShare
                ResponseCode.facebookSdkFailedToShare.first -> ResponseCode.facebookSdkFailedToShare
                ResponseCode.sharedContentIsInvalid.first -> ResponseCode.sharedContentIsInvalid
                else -> OmniResponseCode.unknownError
            }
        shareCallback.onError(errCode)
    }

    /**
     * 分享成功
     */
    private fun callbackShareSucceeded(postId: String) {
        LogUtils.debugI(tag, "share successfully, postId = $postId")
        // postId is either the Facebook post id or "success", as supplied by the listener
        // registered in initShare.
        shareCallback.onSuccess(postId)
    }
}
