/*
 * Exposes one process-wide facade through which a host game reaches the SDK: Android application
 * and activity lifecycle hooks, login and account binding, payment, sharing, social queries, ads,
 * and role or event tracking. Apart from the channel id, channel name and app id, which are read
 * straight from SDKInfo, every method forwards its arguments to SdkProject.instance. Callbacks and
 * entity objects such as Product, RoleInfo, ShareParam and PayInfo are first passed through their
 * convert() calls. The facade keeps no state of its own and checks no call order, so the host must
 * call each hook from the matching Application or Activity override.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback
import com.velberia.shiyou.omnisdk.api.callback.BindAccountCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.LoginCallback
import com.velberia.shiyou.omnisdk.api.callback.PayCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.callback.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.interfaces.IOmni
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.project.SdkProject

/**
 * The constructor is private, so the only OmniSDK ever built is the one SingletonHolder creates.
 * Callers reach it through instance. Each override only adapts its arguments and hands them on.
 */
class OmniSDK private constructor() : IOmni {

    companion object {
        /**
         * 获取SDK实例
         */
        @JvmStatic
        val instance: OmniSDK = SingletonHolder.instance
    }

    /**
     * Android calls attachBaseContext before Application.onCreate, so the host should call this
     * hook before onApplicationCreate. The nullable context is forwarded unchecked.
     */
    override fun onApplicationAttachBaseContext(base: Context?) {
        SdkProject.instance.onApplicationAttachBaseContext(base)
    }

    override fun onApplicationCreate(application: Application) {
        SdkProject.instance.onApplicationCreate(application)
    }

    override fun onApplicationLowMemory() {
        SdkProject.instance.onApplicationLowMemory()
    }

    override fun onApplicationTrimMemory() {
        SdkProject.instance.onApplicationTrimMemory()
    }

    override fun onApplicationTerminate() {
        SdkProject.instance.onApplicationTerminate()
    }

    /**
     * savedInstanceState is null on a first launch and non-null when Android recreates the
     * activity. It is forwarded as given, so both cases reach SdkProject.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        SdkProject.instance.onCreate(activity, savedInstanceState)
    }

    override fun onStart(activity: Activity) {
        SdkProject.instance.onStart(activity)
    }

    override fun onRestart(activity: Activity) {
        SdkProject.instance.onRestart(activity)
    }

    override fun onResume(activity: Activity) {
        SdkProject.instance.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        SdkProject.instance.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        SdkProject.instance.onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        SdkProject.instance.onDestroy(activity)
    }

    /**
     * The intent is nullable here and goes to SdkProject without any check.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        SdkProject.instance.onNewIntent(activity, intent)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        SdkProject.instance.onSaveInstanceState(activity, outState)
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        SdkProject.instance.onRestoreInstanceState(activity, savedInstanceState)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        SdkProject.instance.onConfigurationChanged(activity, newConfig)
    }

    /**
     * The request and result codes are forwarded untouched. No filtering happens here, so
     * SdkProject receives every result the host hands in, including ones unrelated to the SDK.
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        SdkProject.instance.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * The permissions array and grantResults are passed in the same order Android supplies them,
     * so index i in one still matches index i in the other.
     */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        SdkProject.instance.onRequestPermissionsResult(
            activity,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onBackPressed(activity: Activity) {
        SdkProject.instance.onBackPressed(activity)
    }

    /**
     * The Boolean from SdkProject is returned unchanged. By Android convention, true from
     * onKeyDown means the key was consumed, so the host should return this value from its own
     * onKeyDown rather than ignore it.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return SdkProject.instance.onKeyDown(activity, keyCode, event)
    }

    /**
     * May return null. The facade adds no default, so callers must handle a missing value
     * themselves.
     */
    override fun getUserInfo(): String? {
        return SdkProject.instance.getUserInfo()
    }

    /**
     * The login map is handed on as the same object. The callback goes through convert() before
     * SdkProject sees it.
     */
    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {
        SdkProject.instance.login(activity, loginParam, callback.convert())
    }

    override fun logout(activity: Activity, callback: ResponseCallback) {
        SdkProject.instance.logout(activity, callback.convert())
    }

    /**
     * Unlike login and bind, this takes a MutableMap. The same map object is forwarded, with no
     * copy made here.
     */
    override fun switchAccount(
        activity: Activity,
        switchParam: MutableMap<String, Any>,
        callback: SwitchAccountCallback
    ) {
        SdkProject.instance.switchAccount(activity, switchParam, callback.convert())
    }

    override fun bindAccount(
        activity: Activity,
        bindParam: Map<String, Any>,
        callback: BindAccountCallback
    ) {
        SdkProject.instance.bindAccount(activity, bindParam, callback.convert())
    }

    /**
     * Both the product and the callback are converted on each call. The converted product is what
     * SdkProject receives.
     */
    override fun pay(activity: Activity, product: Product, callback: PayCallback) {
        SdkProject.instance.pay(activity, product.convert(), callback.convert())
    }

    override fun share(
        activity: Activity,
        platform: String,
        param: ShareParam,
        callback: ResponseCallback
    ) {
        SdkProject.instance.share(activity, platform, param.convert(), callback.convert())
    }

    /**
     * Lets the host check a method name before calling invokeMethod with the same name.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return SdkProject.instance.isMethodSupported(methodName)
    }

    /**
     * The spread operator unpacks the vararg. For example, invokeMethod("x", a, b) reaches
     * SdkProject as two arguments, a and b. Passing objects without * would hand on a single array
     * element instead.
     */
    override fun invokeMethod(methodName: String, vararg objects: Any) {
        SdkProject.instance.invokeMethod(methodName, *objects)
    }

    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
        SdkProject.instance.showScoreDialog(context, callback.convert())
    }

    /**
     * Unlike the other forwarding methods, this one builds its own Intent and sets no component or
     * action. It only stores the url under the literal key "hrefUrl" and customParams under
     * "customParams", so whatever reads the intent must use these exact key strings.
     */
    override fun openBrowserActivity(context: Context, url: String, customParams: String) {
        val intent = Intent()
        intent.putExtra("hrefUrl", url)
        intent.putExtra("customParams", customParams)
        SdkProject.instance.openBrowserActivity(context, intent)
    }

    override fun openUserCenter(context: Context) {
        SdkProject.instance.openUserCenter(context)
    }

    override fun getSocialInfo(activity: Activity, platform: String, callback: ResultCallback) {
        SdkProject.instance.getSocialInfo(activity, platform, callback.convert())
    }

    override fun getFriendInfo(activity: Activity, platform: String, callback: ResultCallback) {
        SdkProject.instance.getFriendInfo(activity, platform, callback.convert())
    }

    override fun invite(
        activity: Activity,
        platform: String,
        json: String,
        callback: ResultCallback
    ) {
        SdkProject.instance.invite(activity, platform, json, callback.convert())
    }

    /**
     * The gameCustom flag is forwarded unchanged next to the converted exit callback.
     */
    override fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean) {
        SdkProject.instance.onExit(activity, callback.convert(), gameCustom)
    }

    /**
     * These three getters, for channel id, channel name and app id, are the only methods that read
     * SDKInfo directly instead of delegating to SdkProject.
     */
    override fun getChannelId(): String {
        return SDKInfo.omniChannelId
    }

    override fun getChannelName(): String {
        return SDKInfo.omniChannelName
    }

    override fun getAppId(): String {
        return SDKInfo.omniAppId
    }

    /**
     * The Int result comes straight from SdkProject. No meaning is given to its values here.
     */
    override fun uploadCrash(context: Context, params: Map<String, Any>): Int {
        return SdkProject.instance.uploadCrash(context, params)
    }

    override fun loadInterstitialAd(
        context: Context,
        adId: String,
        callback: AdLoadCallback
    ) {
        SdkProject.instance.loadInterstitial(context, adId, callback.convert())
    }

    override fun showInterstitialAd(
        context: Context,
        adId: String,
        callback: AdShowCallback
    ) {
        SdkProject.instance.showInterstitial(context, adId, callback.convert())
    }

    /**
     * Like invokeMethod, the ad readiness checks spread their vararg, so SdkProject receives each
     * element separately rather than one wrapped array.
     */
    override fun isInterstitialAdReady(vararg objects: Any): Boolean {
        return SdkProject.instance.isInterstitialReady(*objects)
    }

    override fun loadRewardAd(
        context: Context,
        adId: String,
        callback: AdLoadCallback
    ) {
        SdkProject.instance.loadReward(context, adId, callback.convert())
    }

    override fun showRewardAd(context: Context, adId: String, callback: AdShowCallback) {
        SdkProject.instance.showReward(context, adId, callback.convert())
    }

    override fun isRewardAdReady(vararg objects: Any): Boolean {
        return SdkProject.instance.isRewardReady(*objects)
    }

    override fun loadBannerAd(activity: Activity, adId: String, callback: AdLoadCallback) {
        SdkProject.instance.loadBanner(activity, adId, callback.convert())
    }

    /**
     * The container may be null. It is forwarded with gravity untouched, so any choice between the
     * two is left to SdkProject.
     */
    override fun showBannerAd(
        activity: Activity,
        adId: String,
        gravity: Int,
        container: ViewGroup?,
        callback: AdShowCallback
    ) {
        SdkProject.instance.showBanner(activity, adId, gravity, container, callback.convert())
    }

    /**
     * Takes no callback, so no result from hiding the banner reaches the caller.
     */
    override fun hideBannerAd(activity: Activity, adId: String) {
        SdkProject.instance.hideBanner(activity, adId)
    }

    override fun isBannerAdReady(vararg objects: Any): Boolean {
        return SdkProject.instance.isBannerReady(*objects)
    }

    /**
     * The tracking hooks from here on convert RoleInfo again on every call, so each event reflects
     * the role's fields at the moment of the call.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {
        SdkProject.instance.onCreateRole(roleInfo.convert())
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        SdkProject.instance.onEnterGame(roleInfo.convert())
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        SdkProject.instance.onRoleLevelUp(roleInfo.convert())
    }

    /**
     * The mission hooks share one parameter order: role, id, name, attempt count, current power,
     * then custom params. They forward it positionally, so swapping same-typed String or Int
     * arguments at a call site would go unnoticed by the compiler.
     */
    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        SdkProject.instance.onMissionBegin(
            roleInfo.convert(),
            missionId,
            missionName,
            doMissionTimes,
            roleCurrentPower,
            customParams
        )
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        SdkProject.instance.onMissionSuccess(
            roleInfo.convert(),
            missionId,
            missionName,
            doMissionTimes,
            roleCurrentPower,
            customParams
        )
    }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        SdkProject.instance.onMissionFail(
            roleInfo.convert(),
            missionId,
            missionName,
            doMissionTimes,
            roleCurrentPower,
            customParams
        )
    }

    /**
     * Purchase, reward and consume all start with role, amount, currency type and running total.
     * After that the trailing arguments differ and are forwarded in the order declared.
     */
    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gameTradeNo: String
    ) {
        SdkProject.instance.onVirtualCurrencyPurchase(
            roleInfo.convert(),
            amount,
            virtualCurrencyType,
            virtualCurrencyTotal,
            gameTradeNo
        )
    }

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) {
        SdkProject.instance.onVirtualCurrencyReward(
            roleInfo.convert(),
            amount,
            virtualCurrencyType,
            virtualCurrencyTotal,
            gainChannel,
            gainChannelType,
            gameTradeNo
        )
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
        SdkProject.instance.onVirtualCurrencyConsume(
            roleInfo.convert(),
            amount,
            virtualCurrencyType,
            virtualCurrencyTotal,
            itemName,
            itemNum,
            itemType
        )
    }

    /**
     * eventVal is an Int while eventDesc and eventBody are free-form Strings. All of them pass
     * through without validation.
     */
    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        eventVal: Int,
        eventBody: String
    ) {
        SdkProject.instance.onEvent(roleInfo.convert(), eventId, eventDesc, eventVal, eventBody)
    }

    /**
     * Only the PayInfo is converted here, and no callback is involved.
     */
    override fun onPayFinish(payInfo: PayInfo) {
        SdkProject.instance.onPayFinish(payInfo.convert())
    }

    /**
     * The parameterless hooks below forward nothing but the call itself.
     */
    override fun onGameLoadResource() {
        SdkProject.instance.onGameLoadResource()
    }

    override fun onGameLoadConfig() {
        SdkProject.instance.onGameLoadConfig()
    }

    override fun onOpenAnnouncement() {
        SdkProject.instance.onOpenAnnouncement()
    }

    override fun onCloseAnnouncement() {
        SdkProject.instance.onCloseAnnouncement()
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        SdkProject.instance.onNewUserMission(roleInfo.convert())
    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        SdkProject.instance.onPrivateFunCodeUse(
            roleInfo.convert(),
            funCode,
            funCodeDesc,
            funCodeType,
            funCodeBatchId
        )
    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        SdkProject.instance.onPublicFunCodeUse(
            roleInfo.convert(),
            funCode,
            funCodeDesc,
            funCodeType,
            funCodeBatchId
        )
    }

    /**
     * The key and value are forwarded as given. Whether a repeated key replaces an earlier value
     * is left to SdkProject.
     */
    override fun addCommonAttribute(key: String, value: String) {
        SdkProject.instance.addCommonAttribute(key, value)
    }

    /**
     * The holder exists only to construct OmniSDK with its private constructor. The companion
     * copies this single object into its public instance field.
     */
    private object SingletonHolder {
        val instance = OmniSDK()
    }
}
