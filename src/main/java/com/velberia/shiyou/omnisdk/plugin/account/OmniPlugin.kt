/*
 * Adapts the account module to the plugin host. Each GeneralPlugin hook runs the base
 * implementation first and then forwards the call to the AccountApi singleton. For login, switch
 * and bind, the AccountApiCallback<User> result is converted for the host callback. The User is
 * dropped, success is reported with empty maps, and cancel and error pass straight through.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.os.Bundle
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

internal class OmniPlugin : GeneralPlugin() {

    /**
     * Returns false for every method name, so this plugin claims support for no method by name.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    /**
     * Only the exact name of the LOGIN constant matches. Any other function name gives false, even
     * though logout, switch and bind are overridden below.
     */
    override fun isSupported(functionName: String): Boolean = functionName == PluginFunctionName.LOGIN.name

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The activity and saved state reach AccountApi only after the base class has handled
        // them.
        AccountApi.getInstance().onCreate(activity, savedInstanceState)
    }

    override fun login(
        activity: Activity,
        loginParam: Map<String, Any>,
        callback: LoginCallback
    ) {
        super.login(activity, loginParam, callback)
        // The User returned by AccountApi is not passed on: the caller's onSuccess gets only an
        // empty map. The error pair from AccountApi goes to onFailure unchanged.
        AccountApi.getInstance().login(activity, loginParam, object : AccountApiCallback<User> {
            override fun onSuccess(result: User) {
                callback.onSuccess(emptyMap())
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

        })
    }

    override fun logout(activity: Activity, callback: ResponseCallback) {
        super.logout(activity, callback)
        // Unlike the other account calls, the caller's ResponseCallback is passed directly to
        // AccountApi without any wrapping.
        AccountApi.getInstance().logout(activity, callback)
    }

    override fun switchAccount(
        activity: Activity,
        switchParam: Map<String, Any>,
        callback: SwitchAccountCallback
    ) {
        super.switchAccount(activity, switchParam, callback)
        // This uses the same translation as login: the User is discarded on success, and cancel
        // and error are forwarded as they are.
        AccountApi.getInstance()
            .switchAccount(activity,
                switchParam,
                object : AccountApiCallback<User> {
                    override fun onSuccess(result: User) {
                        callback.onSuccess(emptyMap())
                    }

                    override fun onCancel() {
                        callback.onCancel()
                    }

                    override fun onError(error: Pair<Int, String>) {
                        callback.onFailure(error)
                    }

                })
    }

    override fun bindAccount(
        activity: Activity,
        bindParam: Map<String, Any>,
        callback: BindAccountCallback
    ) {
        super.bindAccount(activity, bindParam, callback)
        AccountApi.getInstance().bindAccount(activity, bindParam, object : AccountApiCallback<User> {
            override fun onSuccess(result: User) {
                // BindAccountCallback's success takes two maps, and both are left empty here.
                callback.onSuccess(emptyMap(), emptyMap())
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

        })
    }

}
