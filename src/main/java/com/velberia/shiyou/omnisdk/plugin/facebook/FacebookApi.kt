/*
 * Process-wide singleton that fronts Facebook login, logout, sharing and pending actions, handing
 * each to a new process object or to LoginManager. Its one lazily created CallbackManager is
 * shared by the share dialogs registered in FacebookShareProcess, so the host must forward
 * activity results through onActivityResult for those callbacks to fire.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

/**
 * Facebook相关功能
 */
class FacebookApi private constructor() {

    /**
     * 获取相关Facebook管理器
     */
    val callbackManager: CallbackManager? by lazy { CallbackManager.Factory.create() }


    /**
     * 登录
     */
    fun login(
        activity: Activity,
        callback: FacebookApiCallback<FacebookUserInfo>
    ) {
        FacebookLoginProcess(activity).execute(callback)
    }

    /**
     * 是否登录过
     */
    fun isLoggedIn(): Boolean {
        // Returns true only when a current token exists and is not expired; a null token yields
        // false.
        with(AccessToken.getCurrentAccessToken()){
            return if (this != null){
                !this.isExpired
            }else{
                false
            }
        }
    }

    /**
     * 登出
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun logout(callback: ResponseCallback) {
        // Success is reported synchronously, right after logOut returns, without waiting on any
        // Facebook response.
        LoginManager.getInstance().logOut()
        callback.onSuccess()
    }

    /**
     * 分享
     */
    fun share(
        activity: Activity,
        param: ShareParam,
        callback: FacebookApiCallback<String>
    ) {
        FacebookShareProcess(activity, param).execute(callback)
    }

    /**
     * 调用请求动作（登录、登出、分享）
     */
    fun doAction(
        activity: Activity,
        action: PendingAction,
        callback: ResultCallback,
        message: String = "",
    ) {
        FacebookLoginProcess(activity).doAction(action, callback, message)
    }


    /**
     * activity回调
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }


    companion object {
        /**
         * 获取单例
         */
        fun getInstance(): FacebookApi {
            return Holder.singletonInstance
        }
    }

    /**
     * The nested holder object is initialised on first access, so the instance is created on the
     * first getInstance call and only once.
     */
    private object Holder {
        val singletonInstance = FacebookApi()
    }

}
