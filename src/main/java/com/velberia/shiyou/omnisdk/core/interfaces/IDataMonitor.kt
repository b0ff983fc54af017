/*
 * Tracking hooks for game progress, role, payment and currency events, each taking the plain
 * values that event needs. Only the three mission hooks declare a default, an empty customParams.
 * Kotlin overrides inherit that default and cannot redeclare it. Java callers must always pass it.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo

/**
 * Core-entity twin of the api IDataMonitor: tracking hooks for the game's progress, role, payment
 * and currency events (documented on the api one).
 */
@SuppressWarnings("CheckResult")
interface IDataMonitor {
    fun onNewUserMission(roleInfo: RoleInfo)
    fun onGameLoadConfig()
    fun onGameLoadResource()
    /**
     * Begin, success and fail share one parameter list, so a mission is reported with the same
     * values at each stage.
     */
    fun onMissionBegin(roleInfo: RoleInfo,
                       missionId: String,
                       missionName: String,
                       doMissionTimes: Int,
                       roleCurrentPower: Int,
                       customParams: String = "")
    fun onMissionSuccess(roleInfo: RoleInfo,
                         missionId: String,
                         missionName: String,
                         doMissionTimes: Int,
                         roleCurrentPower: Int,
                         customParams: String = "")
    fun onMissionFail(roleInfo: RoleInfo,
                      missionId: String,
                      missionName: String,
                      doMissionTimes: Int,
                      roleCurrentPower: Int,
                      customParams: String = "")
    fun onCreateRole(roleInfo: RoleInfo)
    fun onEnterGame(roleInfo: RoleInfo)
    fun onRoleLevelUp(roleInfo: RoleInfo)
    fun onOpenAnnouncement()
    fun onCloseAnnouncement()
    /**
     * This hook and onPrivateFunCodeUse take identical parameters and differ only in which hook is
     * called.
     */
    fun onPublicFunCodeUse(roleInfo: RoleInfo,
                           funCode: String,
                           funCodeDesc: String,
                           funCodeType: String,
                           funCodeBatchId: String)
    fun onPrivateFunCodeUse(roleInfo: RoleInfo,
                            funCode: String,
                            funCodeDesc: String,
                            funCodeType: String,
                            funCodeBatchId: String)
    /**
     * eventVal is an Int and eventBody a free-form String; how the String is formatted is left to
     * the implementation.
     */
    fun onEvent(roleInfo: RoleInfo,
                eventId: String,
                eventDesc: String,
                eventVal: Int,
                eventBody: String)
    fun onPayFinish(payInfo: PayInfo)
    /**
     * amount is the change and virtualCurrencyTotal the balance, both as Int, so large balances
     * are limited to the Int range.
     */
    fun onVirtualCurrencyReward(roleInfo: RoleInfo,
                                amount: Int,
                                virtualCurrencyType: String,
                                virtualCurrencyTotal: Int,
                                gainChannel: String,
                                gainChannelType: String,
                                gameTradeNo: String)
    /**
     * This hook has no gain-channel fields, unlike the reward hook.
     */
    fun onVirtualCurrencyPurchase(roleInfo: RoleInfo,
                                  amount: Int,
                                  virtualCurrencyType: String,
                                  virtualCurrencyTotal: Int,
                                  gameTradeNo: String)
    /**
     * The consume hook also carries the item name, count and type the currency was spent on.
     */
    fun onVirtualCurrencyConsume(roleInfo: RoleInfo,
                                 amount: Int,
                                 virtualCurrencyType: String,
                                 virtualCurrencyTotal: Int,
                                 itemName: String,
                                 itemNum: Int,
                                 itemType: String)
    /**
     * Takes a single key/value String pair; no hook here removes an attribute.
     */
    fun addCommonAttribute(key: String, value: String)
}
