/*
 * Abstract base that every plugin extends. It takes the application and activity lifecycle
 * interfaces and declares account, pay, share and social operations, all abstract here. Results
 * come back through core inner callbacks rather than return values, apart from the two support
 * checks.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.content.Context
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle

/**
 * Base of every plugin loaded by PluginManager: the application and activity lifecycle plus the
 * account, pay, share and social calls. GeneralPlugin and DataPlugin give the defaults.
 */
abstract class Plugin : IApplicationLifeCycle, IActivityLifeCycle {

    /**
     * 是否支持该功能
     * @param functionName [com.velberia.shiyou.omnisdk.core.config.PluginFunctionName] 的名字
     */
    abstract fun isSupported(functionName: String): Boolean

    /**
     * 是否支持该方法
     */
    abstract fun isMethodSupported(methodName: String): Boolean

    // ---------------- 账号相关 ------------------------
    abstract fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback)

    /**
     * SwitchAccountCallback extends LoginCallback, so a plugin can report a switch the same way it
     * reports a login.
     */
    abstract fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback)

    abstract fun logout(activity: Activity, callback: ResponseCallback)

    /**
     * bindParam is an untyped map whose keys depend on the plugin.
     */
    abstract fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback)

    /**
     * Social info arrives on a ResultCallback; unlike IOmni, no platform argument is passed.
     */
    abstract fun getSocialInfo(activity: Activity, callback: ResultCallback)

    // ---------------- 支付相关 ------------------------
    abstract fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback)

    /**
     * Takes a Context rather than an Activity, unlike pay.
     */
    abstract fun payApi(context: Context, callback: PayCallback)

    // ---------------- 分享相关 ------------------------
    abstract fun share(activity: Activity, param: ShareParam, callback: ResponseCallback)

    // ---------------- 社交相关 ------------------------
    abstract fun getFriendInfo(activity: Activity, callback: ResultCallback)

    /**
     * The json string is passed through unchanged; its format is up to the plugin.
     */
    abstract fun invite(activity: Activity, json: String, callback: ResultCallback)
}
