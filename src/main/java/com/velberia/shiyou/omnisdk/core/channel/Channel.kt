/*
 * Supplies do-nothing defaults for every IChannel hook, so a concrete channel only overrides what
 * its SDK supports. ChannelManager.load creates the subclass by reflection, keyed by channel name,
 * and callers then route lifecycle, account, payment, tracking and ad calls through it. Defaults
 * that take a callback leave it uncalled, except onExit, so a flow that waits on a callback stalls
 * unless the subclass overrides the method. Query methods answer false, null or an empty array, so
 * an unconfigured channel looks like one without that feature.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

/**
 * Abstract only so it cannot be created directly; it declares no abstract members, so a subclass
 * may override nothing and still compile.
 */
abstract class Channel : IChannel {

    /**
     * The lifecycle hooks below are empty, so forwarding them to a channel that ignores them has
     * no effect, and overrides need not call super.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onStart(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun onPause(activity: Activity) {}

    override fun onStop(activity: Activity) {}

    override fun onRestart(activity: Activity) {}

    override fun onDestroy(activity: Activity) {
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {}

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}

    override fun onNewIntent(activity: Activity, intent: Intent?) {}

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Default false, matching Android's onKeyDown convention for a key this channel leaves to the
     * host.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onBackPressed(activity: Activity) {
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    /**
     * Application-level hooks are likewise empty; onApplicationAttachBaseContext accepts a null
     * base and ignores it.
     */
    override fun onApplicationCreate(application: Application) {
    }

    override fun onApplicationAttachBaseContext(base: Context?) {
    }

    override fun onApplicationTrimMemory() {}

    override fun onApplicationTerminate() {}

    override fun onApplicationLowMemory() {}

    /**
     * Account calls never touch their callback here, so a caller waiting on login, switchAccount,
     * bindAccount or logout gets no answer from a channel that does not override them.
     */
    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback) {
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback) {
    }

    override fun logout(activity: Activity, callback: ResponseCallback) {
    }

    /**
     * Game progress and tracking hooks hand role data and event details to the channel; by default
     * the data is dropped.
     */
    override fun onEnterGame(roleInfo: RoleInfo) {}

    override fun onCreateRole(roleInfo: RoleInfo) {}

    override fun onRoleLevelUp(roleInfo: RoleInfo) {}

    override fun onNewUserMission(roleInfo: RoleInfo) {}

    override fun onGameLoadResource() {}

    override fun onGameLoadConfig() {}

    /**
     * Neither payApi nor pay invokes its PayCallback by default, so no success, failure or cancel
     * ever reaches the caller.
     */
    override fun payApi(context: Context, callback: PayCallback) {
    }

    override fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback) {
    }

    override fun onPayFinish(payInfo: PayInfo) {
    }

    /**
     * The ResponseCallback is never called, so a score dialog request gets no reply.
     */
    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
    }

    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String) {}

    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
    }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
    }

    override fun onPrivateFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {}

    override fun onPublicFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {}

    override fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gameTradeNo: String) {}

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) {
    }

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        itemName: String,
        itemNum: Int,
        itemType: String
    ) {
    }

    override fun onCloseAnnouncement() {}

    override fun onOpenAnnouncement() {}

    /**
     * Ad loading and showing never call their AdLoadCallback or AdShowCallback; the ready checks
     * below default to false to match.
     */
    override fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback) {
    }

    /**
     * Each readiness check answers false whatever arguments it gets, so without an override no
     * interstitial, banner or rewarded ad is reported ready.
     */
    override fun isInterstitialReady(vararg objects: Any?): Boolean {
        return false
    }

    override fun isBannerReady(vararg objects: Any?): Boolean {
        return false
    }

    override fun isRewardReady(vararg objects: Any?): Boolean {
        return false
    }

    /**
     * Answers false for any name, even an empty one, so a caller gating on it treats every
     * optional method as unsupported.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {
    }

    override fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback) {
    }

    override fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback) {
    }

    override fun hideBanner(activity: Activity, adId: String) {
    }

    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {
    }

    override fun showReward(context: Context, adId: String, callback: AdShowCallback) {
    }

    /**
     * The only default that answers its callback, replying false at once so an exit flow does not
     * hang on a channel without its own exit handling.
     */
    override fun onExit(activity: Activity, callback: ExitCallback) {
        callback.onExit(false)
    }

    /**
     * Null means the channel adds no extra payment info.
     */
    override fun getChannelPayExtInfo(): String? {
        return null
    }

    override fun openUserCenter(context: Context) {
    }

    /**
     * Drops the key and value; only an override stores common attributes.
     */
    override fun addCommonAttribute(key: String, value: String) {
    }

    /**
     * Share requests get no ResponseCallback reply unless overridden.
     */
    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {
    }

    /**
     * The empty array means the base channel asks for no extra permissions.
     */
    override fun permissions(): Array<String> {
        return arrayOf()
    }
}
