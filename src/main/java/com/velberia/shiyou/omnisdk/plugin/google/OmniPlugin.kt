package com.velberia.shiyou.omnisdk.plugin.google

import android.app.Activity
import android.content.Intent

import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

/**
 * Google功能插件
 */
class OmniPlugin : GeneralPlugin() {

    /**
     * 调用Google登录
     *
     * @param activity 执行登录操作的主Activity
     * @param loginParam 登录参数
     * @param callback 接口回调 [LoginCallback]
     */
    override fun login(
        activity: Activity,
        loginParam: Map<String, Any>,
        callback: LoginCallback
    ) {
        // Both this and bindAccount go through the shared singleton, so starting one replaces a
        // pending other.
        GoogleApi.instance.login(activity, object : GoogleApiCallback<GoogleUserInfo> {
            override fun onSuccess(result: GoogleUserInfo) {
                callback.onSuccess(result.getLoginDataMap())
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    /**
     * 退出登录
     *
     * @param activity 执行退出逻辑的主Activity
     * @param callback 接口回调 [ResponseCallback]
     */
    override fun logout(activity: Activity, callback: ResponseCallback) {
        GoogleApi.instance.logout(activity, callback)
    }

    /**
     * 切换账号
     *
     * @param activity 执行切换账号操作的主Activity
     * @param switchParam 切换账号的参数列表
     * @param callback 接口回调 [SwitchAccountCallback]
     */
    override fun switchAccount(
        activity: Activity,
        switchParam: Map<String, Any>,
        callback: SwitchAccountCallback
    ) {
        // same as login type
        login(activity, switchParam, callback)
    }

    /**
     * 绑定账号
     *
     * @param activity 执行绑定逻辑的主Activity
     * @param bindParam 绑定时需要的参数
     * @param callback 接口回调 [BindAccountCallback]
     */
    override fun bindAccount(
        activity: Activity,
        bindParam: Map<String, Any>,
        callback: BindAccountCallback
    ) {
        GoogleApi.instance.login(activity, object : GoogleApiCallback<GoogleUserInfo> {
            override fun onSuccess(result: GoogleUserInfo) {
                // also login data will be carried here
                callback.onSuccess(result.getBindDataMap(), result.getLoginDataMap())
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    /**
     * 支付
     *
     * @param activity 执行支付逻辑的 [Activity]
     * @param product 支付的商品 [Product]
     * @param order 支付的订单 [Order]
     * @param callback 接口回调 [PayCallback]
     */
    override fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback) {
        TODO("Not yet implemented")
    }


    /**
     * onActivityResult
     *
     * @param activity 显示Activity
     * @param requestCode 请求码
     * @param resultCode 结束码
     * @param data 回传数据
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Forwards every result; filtering by request code happens in the login process.
        GoogleApi.instance.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 判断当前插件是否支持该方法
     *
     * @param functionName
     * @return true：支持；false：不支持
     */
    override fun isSupported(functionName: String): Boolean {
        // Only LOGIN is reported as supported, even though logout, switch and bind are
        // implemented.
        return functionName == PluginFunctionName.LOGIN.name
    }

    /**
     * 配置支持Google的方法
     *
     * @param methodName
     * @return 始终为false
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }


}
