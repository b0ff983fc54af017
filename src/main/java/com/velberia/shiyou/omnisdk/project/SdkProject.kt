/*
 * Routes every call from the host application or game to the SDK's plugins, data reporting,
 * managers and the active channel, as a single process-wide object. Lifecycle callbacks fan out in
 * a fixed order: each general plugin, then DataReportManager, then the channel when ChannelManager
 * holds one. Account, payment and sharing calls go to their managers; ad calls and most optional
 * features go to the channel. Methods the channel interface lacks are reached by name through
 * reflection, gated by the channel's isMethodSupported. Nearly every entry point swallows
 * exceptions after printing them, so callers never see a failure thrown from here.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.basic.DialogUIUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.callback.BindAccountCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.LoginCallback
import com.velberia.shiyou.omnisdk.project.callback.PayCallback
import com.velberia.shiyou.omnisdk.project.callback.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.project.crash.CrashHandler
import com.velberia.shiyou.omnisdk.project.interfaces.IAction
import com.velberia.shiyou.omnisdk.project.interfaces.Project
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import com.velberia.shiyou.omnisdk.project.manager.FunctionManager
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.manager.ShareManager
import com.velberia.shiyou.omnisdk.project.utils.BrowserUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Implements both the application/activity lifecycle contract (Project) and the game-facing action
 * contract (IAction), so the same instance is hooked into lifecycle events and called directly by
 * game code.
 */
class SdkProject private constructor() : Project, IAction {

    /**
     * The holder object is initialised on first access to instance, and JVM class initialisation
     * runs it once, which gives a lazily built singleton without explicit locking.
     */
    private object SingletonHolder {
        val holder = SdkProject()
    }

    companion object {
        private const val TAG = "SdkProject# "

        /**
         * The constructor is private, so this getter is the only way to obtain the object; every
         * caller shares the same instance.
         */
        val instance: SdkProject
            get() = SingletonHolder.holder
    }

    /**
     * Runs before onApplicationCreate, so plugins, reporting and the channel see the base context
     * before InitManager has initialised anything.
     */
    override fun onApplicationAttachBaseContext(base: Context?) {
        try {
            // The loop sits inside the try, so an exception from one plugin skips the remaining
            // plugins, DataReportManager and the channel for this call.
            for (plugin in PluginManager.instance.generalPlugins) {
                plugin.onApplicationAttachBaseContext(base)
            }
            DataReportManager.instance.onApplicationAttachBaseContext(base)
            // With no channel loaded the safe call does nothing; the same pattern recurs in every
            // forwarding method below.
            ChannelManager.instance.channel?.onApplicationAttachBaseContext(base)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Blocks the thread that calls it until SDK initialisation and crash-handler setup have both
     * finished, so code after this call can rely on both.
     */
    override fun onApplicationCreate(application: Application) {
        // runBlocking returns only when its child coroutines complete, which includes the launch
        // below, even though that launch runs on another dispatcher.
        runBlocking {
            // init returns a job rather than blocking, so the join below is what makes
            // initialisation finish before the crash handler is set up.
            val job = InitManager.instance.init(application)
            LogUtils.debugI(TAG, "0")
            // The debug logs "0" and "1" bracket this wait, so the gap between them in a log shows
            // how long initialisation took.
            job.join()
            LogUtils.debugI(TAG, "1")
            // Crash setup runs on Dispatchers.Default, off the calling thread, but it still
            // belongs to the runBlocking scope and delays its return.
            launch (Dispatchers.Default){
                val crashHandler = CrashHandler.getInstance(application.applicationContext)
                crashHandler?.initCrash()
                LogUtils.debugI(TAG, "2")
            }
            // This log is usually printed before "2", because launch only schedules the crash
            // setup; runBlocking then waits for it before returning.
            LogUtils.debugI(TAG, "3")
        }
    }

    /**
     * Same fan-out order as the other lifecycle methods; nothing is done here beyond forwarding.
     */
    override fun onApplicationLowMemory() {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onApplicationLowMemory()
            DataReportManager.instance.onApplicationLowMemory()
            ChannelManager.instance.channel?.onApplicationLowMemory()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Takes no trim level, so plugins, reporting and channel are told only that a trim happened.
     */
    override fun onApplicationTrimMemory() {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onApplicationTrimMemory()
            DataReportManager.instance.onApplicationTrimMemory()
            ChannelManager.instance.channel?.onApplicationTrimMemory()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Forwarded in the usual order; a failure in any step skips the later steps but is not
     * rethrown.
     */
    override fun onApplicationTerminate() {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onApplicationTerminate()
            DataReportManager.instance.onApplicationTerminate()
            ChannelManager.instance.channel?.onApplicationTerminate()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * After the usual fan-out, prepares SDK-wide state from the activity; all of it is skipped if
     * a plugin, reporting or the channel throws first.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onCreate(activity, savedInstanceState)
            DataReportManager.instance.onCreate(activity, savedInstanceState)
            ChannelManager.instance.channel?.onCreate(activity, savedInstanceState)
            // These steps run in order: base info first, then the country code, then the
            // legacy-data check that decides whether a device id is fetched.
            val functionManager = FunctionManager.instance
            functionManager.sdkBaseInfo(activity)
            functionManager.loadCountryCode()
            // fetchDeviceId runs only when migrateLegacyData returns true; when it returns false
            // the device id is not fetched here.
            if (functionManager.migrateLegacyData(activity)) {
                functionManager.fetchDeviceId(activity)
            }
            // The worker started here is cancelled in onDestroy through the same FunctionManager
            // instance.
            functionManager.startWorker(activity)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Forwards start to every target, then has AccountManager set user info from this activity on
     * each start.
     */
    override fun onStart(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onStart(activity)
            DataReportManager.instance.onStart(activity)
            ChannelManager.instance.channel?.onStart(activity)
            // Runs after the channel's onStart, so any channel state set in that call is already
            // in place when user info is set.
            AccountManager.instance.setUserInfo(activity)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Plain fan-out with no extra SDK work, like onResume.
     */
    override fun onRestart(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onRestart(activity)
            DataReportManager.instance.onRestart(activity)
            ChannelManager.instance.channel?.onRestart(activity)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onResume(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onResume(activity)
            DataReportManager.instance.onResume(activity)
            ChannelManager.instance.channel?.onResume(activity)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * From here on the channel is called through run; this behaves the same as a direct safe call.
     */
    override fun onPause(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onPause(activity)
            DataReportManager.instance.onPause(activity)
            ChannelManager.instance.channel?.run { onPause(activity) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onStop(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onStop(activity)
            DataReportManager.instance.onStop(activity)
            ChannelManager.instance.channel?.run { onStop(activity) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Mirrors onCreate: after the fan-out it cancels the worker that onCreate started for this
     * activity.
     */
    override fun onDestroy(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onDestroy(activity)
            DataReportManager.instance.onDestroy(activity)
            ChannelManager.instance.channel?.run { onDestroy(activity) }
            // Skipped if an earlier call in this block throws, because it shares the same try.
            FunctionManager.instance.cancelWorker(activity)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * The intent may be null and is passed on unchanged to every target.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onNewIntent(activity, intent)
            DataReportManager.instance.onNewIntent(activity, intent)
            ChannelManager.instance.channel?.run { onNewIntent(activity, intent) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * All targets write into the same outState bundle in order, so a later target can overwrite a
     * key an earlier one set.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onSaveInstanceState(activity, outState)
            DataReportManager.instance.onSaveInstanceState(activity, outState)
            ChannelManager.instance.channel?.run { onSaveInstanceState(activity, outState) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onRestoreInstanceState(activity, savedInstanceState)
            DataReportManager.instance.onRestoreInstanceState(activity, savedInstanceState)
            ChannelManager.instance.channel?.run { onRestoreInstanceState(activity, savedInstanceState) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onConfigurationChanged(activity, newConfig)
            DataReportManager.instance.onConfigurationChanged(activity, newConfig)
            ChannelManager.instance.channel?.run { onConfigurationChanged(activity, newConfig) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * requestCode, resultCode and data are passed unchanged; each target decides whether the
     * result is its own.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onActivityResult(activity, requestCode, resultCode, data)
            DataReportManager.instance.onActivityResult(activity, requestCode, resultCode, data)
            ChannelManager.instance.channel?.run { onActivityResult(activity, requestCode, resultCode, data) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Unlike most lifecycle methods, DataReportManager is not told about permission results; only
     * plugins and the channel are.
     */
    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
            ChannelManager.instance.channel?.run { onRequestPermissionsResult(activity, requestCode, permissions, grantResults) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Also skips DataReportManager; plugins and the channel only observe the key and nothing here
     * reports whether it was handled.
     */
    override fun onBackPressed(activity: Activity) {
        try {
            for (plugin in PluginManager.instance.generalPlugins) plugin.onBackPressed(activity)
            ChannelManager.instance.channel?.run { onBackPressed(activity) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Only the channel is asked; the result is false when no channel is loaded, and it is not
     * wrapped in a try, so an exception from the channel reaches the caller.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return ChannelManager.instance.channel?.run { onKeyDown(activity, keyCode, event) } ?: false
    }

    /**
     * Login, logout, switch and bind all hand the caller's callback to AccountManager; if that
     * call throws, the exception is printed and the callback is not invoked from here.
     */
    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {
        try {
            AccountManager.instance.login(activity, loginParam, callback)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun logout(activity: Activity, callback: ResponseCallback) {
        try {
            AccountManager.instance.logout(activity, callback)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback) {
        try {
            AccountManager.instance.switchAccount(activity, switchParam, callback)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback) {
        try {
            AccountManager.instance.bindAccount(activity, bindParam, callback)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Returns whatever AccountManager holds, which may be null; no try, so exceptions propagate.
     */
    override fun getUserInfo(): String? {
        return AccountManager.instance.getUserInfo()
    }

    /**
     * Payment is delegated entirely to OrderPayManager, which receives the product and the game's
     * callback.
     */
    override fun pay(activity: Activity, product: Product, callback: PayCallback) {
        try {
            OrderPayManager.instance.pay(activity, product, callback)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * The platform string is passed through; which platforms are accepted depends on ShareManager.
     */
    override fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback) {
        try {
            ShareManager.instance.share(activity, platform, param, callback)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * With no channel loaded, nothing is loaded and the callback is never invoked, for this and
     * every other ad load or show method below.
     */
    override fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback) {
        try {
            ChannelManager.instance.channel?.run { loadInterstitial(context, adId, callback) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {
        try {
            ChannelManager.instance.channel?.run { showInterstitial(context, adId, callback) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * The varargs are spread back out to the channel; the result is false when no channel exists
     * or the channel throws.
     */
    override fun isInterstitialReady(vararg objects: Any?): Boolean {
        return try {
            ChannelManager.instance.channel?.run { isInterstitialReady(*objects) } ?: false
        } catch (e: Exception) {
            e.printDebugStackTrace()
            false
        }
    }

    /**
     * Same contract as loadInterstitial: forwarding only, with callbacks driven solely by the
     * channel.
     */
    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {
        try {
            ChannelManager.instance.channel?.run { loadReward(context, adId, callback) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun showReward(context: Context, adId: String, callback: AdShowCallback) {
        try {
            ChannelManager.instance.channel?.run { showReward(context, adId, callback) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Returns false instead of throwing, so a caller can poll it without its own try.
     */
    override fun isRewardReady(vararg objects: Any?): Boolean {
        return try {
            ChannelManager.instance.channel?.run { isRewardReady(*objects) } ?: false
        } catch (e: Exception) {
            e.printDebugStackTrace()
            false
        }
    }

    /**
     * Banner loading takes an Activity rather than a Context because banners are attached to a
     * window.
     */
    override fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback) {
        try {
            ChannelManager.instance.channel?.run { loadBanner(activity, adId, callback) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * container may be null; how gravity and container are used is up to the channel.
     */
    override fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback) {
        try {
            ChannelManager.instance.channel?.run { showBanner(activity, adId, gravity, container, callback) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Only the activity and ad id are passed; no callback reports the result of hiding.
     */
    override fun hideBanner(activity: Activity, adId: String) {
        try {
            ChannelManager.instance.channel?.run { hideBanner(activity, adId) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Same fallback as the other readiness checks: false for a missing channel or an exception.
     */
    override fun isBannerReady(vararg objects: Any?): Boolean {
        return try {
            ChannelManager.instance.channel?.run { isBannerReady(*objects) } ?: false
        } catch (e: Exception) {
            e.printDebugStackTrace()
            false
        }
    }

    /**
     * Game events from here to onPublicFunCodeUse go to DataReportManager first and then to the
     * channel, and no general plugin receives them.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {
        try {
            // If reporting throws, the channel call below is skipped, because both share one try.
            DataReportManager.instance.onCreateRole(roleInfo)
            ChannelManager.instance.channel?.onCreateRole(roleInfo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        try {
            DataReportManager.instance.onEnterGame(roleInfo)
            ChannelManager.instance.channel?.onEnterGame(roleInfo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        try {
            DataReportManager.instance.onRoleLevelUp(roleInfo)
            ChannelManager.instance.channel?.onRoleLevelUp(roleInfo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * The three mission events take identical arguments and are passed through unchanged; any
     * counting or validation happens downstream.
     */
    override fun onMissionBegin(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        try {
            DataReportManager.instance.onMissionBegin(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
            ChannelManager.instance.channel?.onMissionBegin(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onMissionSuccess(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        try {
            DataReportManager.instance.onMissionSuccess(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
            ChannelManager.instance.channel?.onMissionSuccess(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onMissionFail(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        try {
            DataReportManager.instance.onMissionFail(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
            ChannelManager.instance.channel?.onMissionFail(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Amount and total are passed as given; this layer does not check that the total matches the
     * amount.
     */
    override fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gameTradeNo: String) {
        try {
            DataReportManager.instance.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gameTradeNo)
            ChannelManager.instance.channel?.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gameTradeNo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onVirtualCurrencyReward(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gainChannel: String, gainChannelType: String, gameTradeNo: String) {
        try {
            DataReportManager.instance.onVirtualCurrencyReward(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType, gameTradeNo)
            ChannelManager.instance.channel?.onVirtualCurrencyReward(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType, gameTradeNo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onVirtualCurrencyConsume(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, itemName: String, itemNum: Int, itemType: String) {
        try {
            DataReportManager.instance.onVirtualCurrencyConsume(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, itemName, itemNum, itemType)
            ChannelManager.instance.channel?.onVirtualCurrencyConsume(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, itemName, itemNum, itemType)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Generic event hook: eventId, eventDesc, eventVal and eventBody go through unchanged to both
     * receivers.
     */
    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String) {
        try {
            DataReportManager.instance.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody)
            ChannelManager.instance.channel?.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Reports a finished payment described by PayInfo; this is separate from the callback given to
     * pay.
     */
    override fun onPayFinish(payInfo: PayInfo) {
        try {
            DataReportManager.instance.onPayFinish(payInfo)
            ChannelManager.instance.channel?.onPayFinish(payInfo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * The load-resource, load-config and announcement hooks take no arguments and only signal that
     * the step happened.
     */
    override fun onGameLoadResource() {
        try {
            DataReportManager.instance.onGameLoadResource()
            ChannelManager.instance.channel?.onGameLoadResource()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onGameLoadConfig() {
        try {
            DataReportManager.instance.onGameLoadConfig()
            ChannelManager.instance.channel?.onGameLoadConfig()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onOpenAnnouncement() {
        try {
            DataReportManager.instance.onOpenAnnouncement()
            ChannelManager.instance.channel?.onOpenAnnouncement()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onCloseAnnouncement() {
        try {
            DataReportManager.instance.onCloseAnnouncement()
            ChannelManager.instance.channel?.onCloseAnnouncement()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        try {
            DataReportManager.instance.onNewUserMission(roleInfo)
            ChannelManager.instance.channel?.onNewUserMission(roleInfo)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onPrivateFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        try {
            DataReportManager.instance.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
            ChannelManager.instance.channel?.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    override fun onPublicFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        try {
            DataReportManager.instance.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
            ChannelManager.instance.channel?.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Added to reporting first and then to the channel, so both hold the same key/value pair
     * unless one of the calls throws.
     */
    override fun addCommonAttribute(key: String, value: String) {
        try {
            DataReportManager.instance.addCommonAttribute(key, value)
            ChannelManager.instance.channel?.run { addCommonAttribute(key, value) }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * With no channel loaded this returns false, which also makes invokeMethod and showScoreDialog
     * treat every name as unsupported.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return try {
            ChannelManager.instance.channel?.isMethodSupported(methodName) ?: false
        } catch (e: Exception) {
            e.printDebugStackTrace()
            false
        }
    }

    /**
     * Calls a channel method by name when isMethodSupported allows it. For example,
     * invokeMethod("invite", activity, json, callback) carries three objects and looks up a method
     * named invite on the channel that accepts them.
     */
    override fun invokeMethod(methodName: String, vararg objects: Any?) {
        LogUtils.debugI(TAG, "methodName: $methodName ,size ${objects.size}")
        // The support check comes before any reflection, so an unsupported name only logs an error
        // and never reaches ReflectUtils.
        if (isMethodSupported(methodName)) {
            try {
                ChannelManager.instance.channel?.let {
                    // Logs the concrete channel class at info level, which shows which channel
                    // implementation received the call.
                    LogUtils.i(TAG, "channelName: ${it::class.java.name}")
                    // The named method is called on the live channel instance, so it sees the
                    // state the channel built up. The no-argument branch exists so that a method
                    // with no parameters is matched without an empty vararg.
                    if (objects.isEmpty()) ReflectUtils.reflect(it).method(methodName)
                    else ReflectUtils.reflect(it).method(methodName, *objects)
                }
            } catch (e: Exception) {
                // A wrong name or arguments that do not match a method end here; the caller is not
                // told, so any callback passed in is never invoked.
                LogUtils.e(TAG, "invokeMethod-error: check method name and params.")
                e.printDebugStackTrace()
            }
        } else {
            // No callback is notified on this branch either, unlike showScoreDialog, which reports
            // failure itself.
            LogUtils.e(TAG, "Channel not support this method")
        }
    }

    /**
     * Not wrapped in a try, so any exception from BrowserUtils reaches the caller.
     */
    override fun openBrowserActivity(context: Context, intent: Intent) {
        BrowserUtils.startBrowser(context, intent)
    }

    /**
     * Does nothing when no channel is loaded, and nothing reports back either way.
     */
    override fun openUserCenter(context: Context) {
        ChannelManager.instance.channel?.run { openUserCenter(context) }
    }

    /**
     * Unlike invokeMethod, this reports an unsupported method to the caller through the callback
     * instead of only logging it.
     */
    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
        try {
            // Uses the support check even though showScoreDialog is called directly rather than by
            // reflection.
            if (isMethodSupported("showScoreDialog")) {
                ChannelManager.instance.channel?.run { showScoreDialog(context, callback) }
            } else {
                // The failure is reported before the log line, so the callback fires even when the
                // channel is missing.
                callback.onFailure(OmniResponseCode.methodNoSupport)
                LogUtils.e(TAG, "Channel not support this method")
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * A plugin registered under platformName takes priority; without one, the request falls back
     * to a channel method of the same name.
     */
    override fun getSocialInfo(activity: Activity, platformName: String, callback: ResultCallback) {
        try {
            // getPlugin keys plugins by platform name; a null result sends the request down the
            // reflective channel path.
            val plugin = PluginManager.instance.getPlugin(platformName)
            if (plugin != null) {
                plugin.getSocialInfo(activity, callback)
            } else {
                // The fallback carries two objects, so the channel method must take parameters
                // matching an Activity and a ResultCallback.
                invokeMethod("getSocialInfo", activity, callback)
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Same plugin-then-channel routing as getSocialInfo, with the same two arguments.
     */
    override fun getFriendInfo(activity: Activity, platformName: String, callback: ResultCallback) {
        try {
            val plugin = PluginManager.instance.getPlugin(platformName)
            if (plugin != null) {
                plugin.getFriendInfo(activity, callback)
            } else {
                invokeMethod("getFriendInfo", activity, callback)
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * The json string goes unchanged to the plugin or the channel; nothing here parses it.
     */
    override fun invite(activity: Activity, platformName: String, json: String, callback: ResultCallback) {
        try {
            val plugin = PluginManager.instance.getPlugin(platformName)
            if (plugin != null) {
                plugin.invite(activity, json, callback)
            } else {
                // Three objects in the reflective call, so the channel method must accept the
                // activity, the json string and the callback in that order.
                invokeMethod("invite", activity, json, callback)
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * Lets the channel decide first; the game's callback is invoked directly or through the
     * default dialog, depending on the channel's answer and gameCustom.
     */
    override fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean) {
        try {
            // The channel is read once into a local, so both branches below use the same value.
            val channel = ChannelManager.instance.channel
            if (channel != null) {
                channel.onExit(activity, object : com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback {
                    // Adapts the channel's inner exit callback to the game-facing ExitCallback
                    // passed into onExit.
                    override fun onExit(channelExit: Boolean) {
                        LogUtils.debugI(TAG, "onExit, channelExit $channelExit")
                        // true means the channel already handled the exit prompt, so the game's
                        // callback fires immediately without a second dialog.
                        if (channelExit) {
                            callback.onExit()
                        } else { // 若渠道没有实现退出弹出框或不自定义游戏退出弹出框，则默认提供一个
                            showExitDialog(gameCustom, activity, callback)
                        }
                    }
                })
            } else {
                // Without a channel the decision falls straight to showExitDialog and gameCustom.
                showExitDialog(gameCustom, activity, callback)
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * 上传crash文件
     * @param context
     */
    override fun uploadCrash(context: Context, params: Map<String, Any>): Int {
        // Returns whatever checkUploadCrashFile returns, and -1 when no crash handler can be
        // obtained or an exception is thrown.
        return try {
            // getInstance may return null, which the elvis turns into -1.
            CrashHandler.getInstance(context)?.checkUploadCrashFile(params) ?: -1
        } catch (e: Exception) {
            e.printDebugStackTrace()
            -1
        }
    }

    /**
     * Decides between letting the game handle exit and showing the SDK's own confirmation dialog.
     */
    private fun showExitDialog(gameCustom: Boolean, activity: Activity, callback: ExitCallback) {
        LogUtils.debugI(TAG, "showExitDialog, gameCustom $gameCustom")
        // When gameCustom is true the game is assumed to show its own prompt, so onExit is called
        // at once; otherwise onExit runs only after the dialog's button is clicked, with title and
        // message looked up by the resource names exit_title and exit_message.
        if (gameCustom) callback.onExit()
        else DialogUIUtils.showDialog(
            activity,
            getString("exit_title", activity),
            getString("exit_message", activity),
            false,
            DialogInterface.OnClickListener { _, _ -> callback.onExit() }
        )
    }
}
