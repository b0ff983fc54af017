/*
 * Gives ordinary plugins a base class that extends Plugin, with empty defaults for every hook, so
 * a subclass overrides only what it needs. Unlike DataPlugin, it does not implement IDataMonitor
 * and does not override isSupported, leaving that to Plugin or to each subclass. The lifecycle,
 * account, payment, sharing and social calls do nothing, and these defaults never invoke a
 * callback. PluginManager adds each loaded instance to its general list. It also adds the instance
 * to its account map when the entry is marked as an account plugin with a positive account type.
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

abstract class GeneralPlugin : Plugin() {

    /**
     * The application hooks are no-ops, and the nullable base is ignored here.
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
     * Returning false leaves the key event unconsumed for other handlers.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }


    /**
     * Reports no method as supported for any methodName until a subclass overrides it.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }


    // ---------------- 账号相关 ------------------------
    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {

    }

    /**
     * Like login above, the account methods here never call their callback. A plugin registered as
     * an account plugin must override them for a caller to receive a result.
     */
    override fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback) {

    }

    override fun logout(activity: Activity, callback: ResponseCallback) {

    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback) {

    }

    override fun getSocialInfo(activity: Activity, callback: ResultCallback) {

    }


    // ---------------- 支付相关 ------------------------
    override fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback) {

    }

    /**
     * payApi works from a plain Context and has no product or order, unlike pay.
     */
    override fun payApi(context: Context, callback: PayCallback) {

    }

    // ---------------- 分享相关 ------------------------
    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {

    }

    // ---------------- 社交相关 ------------------------
    override fun getFriendInfo(activity: Activity, callback: ResultCallback) {

    }

    /**
     * invite receives its data as a raw json string, and this default leaves it unread.
     */
    override fun invite(activity: Activity, json: String, callback: ResultCallback) {

    }

}
