/*
 * Runs one Google sign-in attempt for an activity and turns its outcome into a GoogleUserInfo or
 * an error pair. execute stores the callback, builds a GoogleSignInClient from the configured
 * client id and opens the sign-in screen with startActivityForResult. The result arrives only when
 * the host forwards its activity result to onActivityResult. That method reads the account from
 * the returned intent and ends in onSuccess, onCancel or onError.
 */
package com.velberia.shiyou.omnisdk.plugin.google

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * Google登录过程
 */
class GoogleLoginProcess(
    /**
     * 需要将当前主Activity传入
     */
    private val activity: Activity
) {

    private val tag = "GoogleLoginProcess"
    /**
     * onActivityResult uses this request code to recognise the sign-in result and ignores any
     * result with a different code.
     */
    private val requestSignInCode = 2010
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Both lateinit fields are set only inside execute, so execute must run before
     * onActivityResult on the same instance.
     */
    private lateinit var loginCallback: GoogleApiCallback<GoogleUserInfo>

    fun execute(callback: GoogleApiCallback<GoogleUserInfo>) {
        loginCallback = callback

        // 初始化
        initLogin()
        // Order matters: login reads mGoogleSignInClient, which initLogin assigns.
        login()

        // 此后的登录结果会通过 onActivityResult() 方法返回
    }

    private fun initLogin() {
        val googleClientId = retrieveClientId()
        val gso = buildSignInOptions(googleClientId)
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    /**
     * 从配置参数中获取谷歌客户端Id，优先使用 googleServerClientId ，如果不存在则使用
     * googleClientId参数
     *
     */
    private fun retrieveClientId(): String {
        return SDKInfo.getGoogleClientId()
    }

    /**
     * 配置登录请求的报文信息，包括请求数据、中间操作
     */
    private fun buildSignInOptions(clientId: String): GoogleSignInOptions {
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        // 配置了客户端Id时才请求idToken
        if (!clientId.isBlank()) {
            // Reached only for a non-blank client id; otherwise no ID token is requested, and the
            // account's null idToken later becomes an empty token.
            builder.requestIdToken(clientId)
        }
        // 请求用户基本资料
        builder.requestProfile()

        return builder.build()
    }

    /**
     * 执行登录
     */
    private fun login() {
        activity.startActivityForResult(mGoogleSignInClient.signInIntent, requestSignInCode)
    }

    /**
     * 登录成功
     */
    private fun onAccountSignedInSuccessfully(signedInAccount: GoogleSignInAccount) {
        // Missing fields become empty strings, so GoogleUserInfo never holds nulls; for example,
        // an account without an ID token yields token "".
        val id = signedInAccount.id ?: ""
        val name = signedInAccount.displayName ?: ""
        val token = signedInAccount.idToken ?: ""
        callbackSucceeded(GoogleUserInfo(id, name, token))
    }

    private fun callbackCancelled() {
        LogUtils.debugE(tag, "login cancelled")
        loginCallback.onCancel()
    }

    private fun callbackSucceeded(userInfo: GoogleUserInfo) {
        LogUtils.debugI(tag, "login successfully : [id = ${userInfo.id}, name = ${userInfo.name}]")
        loginCallback.onSuccess(userInfo)
    }

    private fun callbackFailed(code: Int, errorMessage: String) {
        LogUtils.e(tag, "failed to login with google => [code = ${code} ,message = ${errorMessage}]")
        // Only four Google status codes get their own pairs; any other code falls back to
        // OmniResponseCode.unknownError, and the raw code and message appear only in the log.
        val responseCode = when (code) {
            GoogleSignInStatusCodes.DEVELOPER_ERROR -> {
                LogUtils.debugE(tag, "请检测: 1.应用是否已经配置Google第三方登录? 2.包名和签名文件与Google后台的配置是否一致?")
                ResponseCode.wrongConfiguration
            }

            // INVALID_ACCOUNT
            GoogleSignInStatusCodes.INVALID_ACCOUNT -> {
                LogUtils.debugE(tag, "当前账号无效")
                ResponseCode.invalidAccount
            }

            GoogleSignInStatusCodes.NETWORK_ERROR -> {
                LogUtils.debugE(tag, "Google网络异常")
                OmniResponseCode.networkError
            }

            // SIGN_IN_FAILED
            GoogleSignInStatusCodes.SIGN_IN_FAILED -> {
                LogUtils.debugE(tag, "请检测设备是否安装了Google服务框架")
                ResponseCode.googleServicesNotAvailable
            }

            else -> {
                // ignored, unknown error
                OmniResponseCode.unknownError
            }
        }

        loginCallback.onError(responseCode)
    }

    /**
     * onActivityResult
     *
     * @param requestCode 显示Activity的请求码
     * @param resultCode 结束当前Activity的结束码
     * @param data Intent
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestSignInCode == requestCode) {
            try {
                // getResult rethrows a failed sign-in as ApiException, which the catch below turns
                // into a cancel or an error.
                val signedInAccount = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException::class.java)
                // 登录成功且账号id有效
                if (signedInAccount != null && signedInAccount.id.isNullOrBlank().not()) {
                    onAccountSignedInSuccessfully(signedInAccount)
                } else {
                    // A null account, or one with a blank id, is treated as an unknown error even
                    // when Google reports success.
                    callbackFailed(OmniResponseCode.unknownError.first, OmniResponseCode.unknownError.second)
                }
            } catch (e: ApiException) {
                val statusCode = e.statusCode
                val statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(statusCode)
                LogUtils.e(tag, "ApiException => [statusCode = ${statusCode}, message = ${statusCodeString}]")
                // A user cancel goes to onCancel instead of onError, so callers can tell it apart
                // from a failure.
                if (GoogleSignInStatusCodes.SIGN_IN_CANCELLED == statusCode) {
                    callbackCancelled()
                } else {
                    callbackFailed(statusCode, statusCodeString)
                }
            }
        }
    }
}
