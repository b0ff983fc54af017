/*
 * Fans out application lifecycle, activity lifecycle and in-game analytics events to the data
 * plugins that PluginManager holds. One lazily created instance receives each callback. Except for
 * onKeyDown, each callback loops over the current plugin list and calls the method of the same
 * name with the same arguments. The list is fetched from PluginManager on every call and no state
 * is kept here. Plugins are called in list order, and an exception thrown by one stops the loop
 * and reaches the caller, so later plugins miss that event.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

/**
 * The private constructor leaves the holder below as the only place an instance is built, so
 * callers must go through instance.
 */
class DataReportManager private constructor() : IDataMonitor, IApplicationLifeCycle, IActivityLifeCycle {
    /**
     * The JVM initializes this holder object on the first read of instance, so the manager is
     * created once, lazily, under class-initialization locking and without explicit
     * synchronization.
     */
    private object SingletonHolder {
        val instance = DataReportManager()
    }

    companion object {
        private const val TAG = "DataReportManager# "
        val instance: DataReportManager get() = SingletonHolder.instance
    }

    /**
     * This getter has no backing field. Each read asks PluginManager again, so plugins added after
     * this manager was created are still reached. When the returned list is empty, every
     * forwarding method below does nothing.
     */
    private val dataPluginList: List<DataPlugin>
        get() = PluginManager.instance.dataPlugins

    /**
     * The nullable context is handed to every plugin unchanged, so each plugin must cope with null
     * itself.
     */
    override fun onApplicationAttachBaseContext(base: Context?) {
        dataPluginList.forEach {
            it.onApplicationAttachBaseContext(base)
        }
    }

    override fun onApplicationCreate(application: Application) {
        dataPluginList.forEach {
            it.onApplicationCreate(application)
        }
    }

    override fun onApplicationLowMemory() {
        dataPluginList.forEach {
            it.onApplicationLowMemory()
        }
    }

    override fun onApplicationTrimMemory() {
        dataPluginList.forEach {
            it.onApplicationTrimMemory()
        }
    }

    override fun onApplicationTerminate() {
        dataPluginList.forEach {
            it.onApplicationTerminate()
        }
    }

    /**
     * The activity callbacks from here down to onBackPressed carry the host activity's arguments
     * through untouched. Nothing is filtered or reordered, so plugins see the calls in the order
     * the host makes them.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        dataPluginList.forEach {
            it.onCreate(activity, savedInstanceState)
        }
    }

    override fun onStart(activity: Activity) {
        dataPluginList.forEach {
            it.onStart(activity)
        }
    }

    override fun onRestart(activity: Activity) {
        dataPluginList.forEach {
            it.onRestart(activity)
        }
    }

    override fun onResume(activity: Activity) {
        dataPluginList.forEach {
            it.onResume(activity)
        }
    }

    override fun onPause(activity: Activity) {
        dataPluginList.forEach {
            it.onPause(activity)
        }
    }

    override fun onStop(activity: Activity) {
        dataPluginList.forEach {
            it.onStop(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        dataPluginList.forEach {
            it.onDestroy(activity)
        }
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        dataPluginList.forEach {
            it.onNewIntent(activity, intent)
        }
    }

    /**
     * outState is the Bundle the activity is saving, so entries plugins put into it here are what
     * later arrive in onRestoreInstanceState or onCreate.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        dataPluginList.forEach {
            it.onSaveInstanceState(activity, outState)
        }
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        dataPluginList.forEach {
            it.onRestoreInstanceState(activity, savedInstanceState)
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        dataPluginList.forEach {
            it.onConfigurationChanged(activity, newConfig)
        }
    }

    /**
     * Every plugin receives every result whatever the requestCode, so each plugin has to ignore
     * request codes it did not start.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        dataPluginList.forEach {
            it.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        dataPluginList.forEach {
            it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }
    }

    override fun onBackPressed(activity: Activity) {
        dataPluginList.forEach {
            it.onBackPressed(activity)
        }
    }

    /**
     * Unlike the other callbacks, key events are not forwarded to any plugin. The caller always
     * gets false, meaning the key was not consumed here.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Role and game events from here on pass the same RoleInfo reference to each plugin in turn,
     * so a change one plugin makes to it is seen by the plugins after it.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {
        dataPluginList.forEach {
            it.onCreateRole(roleInfo)
        }
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        dataPluginList.forEach {
            it.onEnterGame(roleInfo)
        }
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        dataPluginList.forEach {
            it.onRoleLevelUp(roleInfo)
        }
    }

    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        // Mission begin, success and fail share one argument shape. Ids, names, counts and
        // customParams go through with no validation, so an empty missionId or a negative
        // doMissionTimes reaches the plugins as given.
        dataPluginList.forEach {
            it.onMissionBegin(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        }
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        dataPluginList.forEach {
            it.onMissionSuccess(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        }
    }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        dataPluginList.forEach {
            it.onMissionFail(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        }
    }

    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gameTradeNo: String
    ) {
        // No relation between amount and virtualCurrencyTotal is checked or recomputed. For
        // example, amount 50 with virtualCurrencyTotal 30 is forwarded exactly as received.
        dataPluginList.forEach {
            it.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gameTradeNo)
        }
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
        dataPluginList.forEach {
            it.onVirtualCurrencyReward(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType, gameTradeNo)
        }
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
        dataPluginList.forEach {
            it.onVirtualCurrencyConsume(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, itemName, itemNum, itemType)
        }
    }

    /**
     * This generic event hook forwards the five values as given, so any meaning of eventVal or the
     * format of eventBody is settled between the game and each plugin.
     */
    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String) {
        dataPluginList.forEach {
            it.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody)
        }
    }

    /**
     * If a plugin throws while handling this payment, the plugins after it in the list never
     * receive it. Plugin order therefore matters for this call.
     */
    override fun onPayFinish(payInfo: PayInfo) {
        dataPluginList.forEach {
            it.onPayFinish(payInfo)
        }
    }

    override fun onGameLoadResource() {
        dataPluginList.forEach {
            it.onGameLoadResource()
        }
    }

    override fun onGameLoadConfig() {
        dataPluginList.forEach {
            it.onGameLoadConfig()
        }
    }

    override fun onOpenAnnouncement() {
        dataPluginList.forEach {
            it.onOpenAnnouncement()
        }
    }

    override fun onCloseAnnouncement() {
        dataPluginList.forEach {
            it.onCloseAnnouncement()
        }
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        dataPluginList.forEach {
            it.onNewUserMission(roleInfo)
        }
    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        dataPluginList.forEach {
            it.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        }
    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        dataPluginList.forEach {
            it.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        }
    }

    /**
     * Each plugin receives the pair. Calling again with the same key simply forwards it again, and
     * whether a plugin overwrites or keeps duplicates is up to that plugin.
     */
    override fun addCommonAttribute(key: String, value: String) {
        dataPluginList.forEach {
            it.addCommonAttribute(key, value)
        }
    }
}
