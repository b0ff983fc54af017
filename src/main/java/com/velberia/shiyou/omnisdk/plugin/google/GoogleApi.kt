/*
 * Singleton that starts Google sign-in and sign-out for the plugin. login creates a new
 * GoogleLoginProcess, keeps it in googleLoginProcess and starts it. The host must later pass its
 * activity result through onActivityResult, which reaches only the most recently started process.
 * logout first checks for a cached signed-in account and reports success without contacting Google
 * when there is none.
 */
package com.velberia.shiyou.omnisdk.plugin.google

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback

/**
 * Google相关接口实现
 */
class GoogleApi private constructor() {

    /**
     * 调用Google登录
     *
     * @param activity
     * @param callback 接口回调 [GoogleApiCallback]
     */
    fun login(activity: Activity, callback: GoogleApiCallback<GoogleUserInfo>) {
        // Each call replaces the stored process, so any later result with the same request code
        // goes to the newest process and its callback.
        GoogleLoginProcess(activity).also { googleLoginProcess = it }
            .execute(callback)
    }

    /**
     * Null until the first login; while it is null, onActivityResult does nothing.
     */
    private var googleLoginProcess: GoogleLoginProcess? = null

    /**
     * 判断本地是否存在已登录的Google账号
     *
     * @param activity
     * @return [Boolean]
     */
    private fun isLoggedIn(activity: Activity): Boolean {
        // Reads the account that Google Sign-In cached on the device, so this check makes no
        // sign-in request.
        return GoogleSignIn.getLastSignedInAccount(activity) != null
    }

    /**
     * 退出登录
     *
     * @param activity
     * @param callback 接口回调 [ResponseCallback]
     */
    fun logout(activity: Activity, callback: ResponseCallback) {

        // With no cached account there is nothing to sign out of, so logout succeeds at once.
        if (!isLoggedIn(activity)) {
            callback.onSuccess()
            return
        }

        val googleSignInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        ).build()
        val googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions)
        googleSignInClient.signOut()
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    callback.onSuccess()
                    LogUtils.debugI("GoogleAccountLogin", "sign out successfully")
                } else {
                    // Every sign-out failure is reported with the same fixed code -1 and message;
                    // the task's exception is not passed on.
                    callback.onFailure(Pair(-1, "failed"))
                }

            }
    }

    /**
     * 接收主Activity的回调，自动并传送给内部回调，不必手动管理[GoogleApi] 和主Activity
     *
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回的数据
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        googleLoginProcess?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The nested object is initialised on first access to instance, which gives one lazily created
     * GoogleApi per process.
     */
    private object Holder {
        val singletonInstance = GoogleApi()
    }

    companion object {
        val instance: GoogleApi
            get() = Holder.singletonInstance
    }
}
