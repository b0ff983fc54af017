/*
 * Gives data-collecting plugins a base class that extends Plugin and also implements IDataMonitor.
 * Every inherited hook has an empty default, so a subclass overrides only the events it needs. The
 * lifecycle, account, payment, sharing and social methods do nothing here, and they never invoke
 * their callbacks. The query-style methods answer false, so by default the plugin consumes no key
 * event and reports nothing as supported. PluginManager puts each loaded instance of this type
 * into its data-plugin list.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor

abstract class DataPlugin : Plugin(), IDataMonitor {
    /**
     * The application-level hooks are no-ops, and the nullable base is ignored.
     */
    override fun onApplicationAttachBaseContext(base: Context?) {}

    override fun onApplicationCreate(application: Application) {}

    override fun onApplicationLowMemory() {}

    override fun onApplicationTrimMemory() {}

    override fun onApplicationTerminate() {}

    // ----------- activity 相关方法
    override fun onNewIntent(activity: Activity, intent: Intent?) {

    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onStart(activity: Activity) {

    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun onStop(activity: Activity) {

    }

    override fun onRestart(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {

    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {

    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onBackPressed(activity: Activity) {

    }

    /**
     * Returning false leaves the key event unconsumed, so other handlers still receive it.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }


    /**
     * This method and isMethodSupported answer false for every name. A caller that checks them
     * first will treat the plugin as offering nothing until a subclass overrides them.
     */
    override fun isSupported(functionName: String): Boolean {
        return false
    }

    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    // ---------------- 账号相关 ------------------------
    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {

    }

    /**
     * Like login above, the account, payment, share and social defaults leave their callback
     * untouched. A caller awaiting a result gets no reply unless the subclass implements the
     * method.
     */
    override fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback) {

    }

    override fun logout(activity: Activity, callback: ResponseCallback) {

    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback) {

    }

    override fun getSocialInfo(activity: Activity, callback: ResultCallback) {

    }


    // ----------------  支付相关 ------------------------
    override fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback) {

    }

    /**
     * Unlike pay, payApi takes a Context rather than an Activity and receives no product or order.
     */
    override fun payApi(context: Context, callback: PayCallback) {

    }

    // ---------------- 分享相关 ------------------------
    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {

    }


    // ---------------- 社交相关 ------------------------
    override fun getFriendInfo(activity: Activity, callback: ResultCallback) {

    }

    override fun invite(activity: Activity, json: String, callback: ResultCallback) {

    }


}
