/*
 * Declares the account operations: login, logout, switching and binding each take the caller's
 * Activity and report their outcome asynchronously through their own callback type, while
 * getUserInfo returns the current user as a nullable string synchronously.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.project.callback.BindAccountCallback
import com.velberia.shiyou.omnisdk.project.callback.LoginCallback
import com.velberia.shiyou.omnisdk.project.callback.SwitchAccountCallback

/**
 * 账号接口
 */
interface IAccount {

    fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback)

    /**
     * Logout reports through the general ResponseCallback rather than an account-specific callback
     * type.
     */
    fun logout(activity: Activity, callback: ResponseCallback)

    /**
     * 获取用户信息
     */
    fun getUserInfo(): String?

    /**
     * 切换账号
     */
    fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback)

    /**
     * 绑定账号
     */
    fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback)
}
