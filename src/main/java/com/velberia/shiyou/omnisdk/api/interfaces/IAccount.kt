/*
 * Declares the account operations a channel supplies: login, switching, logout and binding take
 * the current Activity and answer through a callback, while getUserInfo returns user data
 * synchronously.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity

import com.velberia.shiyou.omnisdk.api.callback.BindAccountCallback
import com.velberia.shiyou.omnisdk.api.callback.LoginCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.SwitchAccountCallback

/**
 * Only getUserInfo returns directly, and its String may be null.
 */
interface IAccount {

    /**
     * 登陆
     */
    fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback)

    /**
     *  帐号切换
     */
    fun switchAccount(activity: Activity, switchParam: MutableMap<String, Any>, callback: SwitchAccountCallback)

    /**
     * 登出
     */
    fun logout(activity: Activity, callback: ResponseCallback)

    /**
     * 帐号绑定
     */
    fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback)

    /**
     * 获取用户数据
     */
    fun getUserInfo(): String?


}
