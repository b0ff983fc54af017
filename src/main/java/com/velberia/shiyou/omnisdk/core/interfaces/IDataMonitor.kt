package com.velberia.shiyou.omnisdk.core.interfaces

import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo

/**
 * Core-entity twin of the api IDataMonitor: tracking hooks for the game's progress, role, payment
 * and currency events. Every method returns Unit, so callers get no delivery result back.
 */
@SuppressWarnings("CheckResult")
interface IDataMonitor {

    /**
     * 新手引导
     * @param roleInfo
     */
    fun onNewUserMission(roleInfo: RoleInfo)

    /**
     * 游戏配置加载
     */
    fun onGameLoadConfig()

    /**
     * 游戏资源信息加载
     */
    fun onGameLoadResource()

    /**
     * 任务开始
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param missionId ⽤户每个任务的ID(必传)
     * @param missionName 用户每个任务的名称(必传)
     * @param doMissionTimes 完成任务的次数(必传)
     * @param roleCurrentPower 进行这个任务时，角色的当前战斗力(选传)
     * @param customParams
     */
    fun onMissionBegin(roleInfo: RoleInfo,
                       missionId: String,
                       missionName: String,
                       doMissionTimes: Int,
                       roleCurrentPower: Int,
                       customParams: String = "")

    /**
     * 任务结束
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param missionId ⽤户每个任务的ID(必传)
     * @param missionName 用户每个任务的名称(必传)
     * @param doMissionTimes 完成任务的次数(必传)
     * @param roleCurrentPower 完成这个任务后，角色的当前战斗力(选传)
     * @param customParams
     */
    fun onMissionSuccess(roleInfo: RoleInfo,
                         missionId: String,
                         missionName: String,
                         doMissionTimes: Int,
                         roleCurrentPower: Int,
                         customParams: String = "")

    /**
     * 任务失败
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param missionId ⽤户每个任务的ID(必传)
     * @param missionName 用户每个任务的名称(必传)
     * @param doMissionTimes 完成任务的次数(必传)
     * @param roleCurrentPower 完成这个任务后，角色的当前战斗力(选传)
     * @param customParams
     */
    fun onMissionFail(roleInfo: RoleInfo,
                      missionId: String,
                      missionName: String,
                      doMissionTimes: Int,
                      roleCurrentPower: Int,
                      customParams: String = "")

    /**
     * 创建角色
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     */
    fun onCreateRole(roleInfo: RoleInfo)

    /**
     * 进入游戏
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     */
    fun onEnterGame(roleInfo: RoleInfo)

    /**
     * 等级提升
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     */
    fun onRoleLevelUp(roleInfo: RoleInfo)

    /**
     * 打开游戏公告
     */
    fun onOpenAnnouncement()

    /**
     * 关闭公告
     */
    fun onCloseAnnouncement()

    /**
     * 公共功能码使用
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param funCode 功能码
     * @param funCodeDesc 功能码名称
     * @param funCodeType 功能码类型
     * @param funCodeBatchId 功能码批次 ID
     */
    fun onPublicFunCodeUse(roleInfo: RoleInfo,
                           funCode: String,
                           funCodeDesc: String,
                           funCodeType: String,
                           funCodeBatchId: String)


    /**
     * 私有功能码使用
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param funCode 功能码（用于区分角色）
     * @param funCodeDesc 功能码名称
     * @param funCodeType 功能码类型
     * @param funCodeBatchId 功能码批次 ID（用于区分渠道）
     */
    fun onPrivateFunCodeUse(roleInfo: RoleInfo,
                            funCode: String,
                            funCodeDesc: String,
                            funCodeType: String,
                            funCodeBatchId: String)


    /**
     * A general event with a numeric eventVal and a free-form eventBody string. There is no
     * default, so callers must pass every argument.
     */
    fun onEvent(roleInfo: RoleInfo,
                eventId: String,
                eventDesc: String,
                eventVal: Int,
                eventBody: String)


    /**
     * 游戏内支付
     * @param payInfo 通过PayInfo实例对象传入支付信息
     */
    fun onPayFinish(payInfo: PayInfo)

    /**
     * 线下发放虚拟货币
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param amount 虚拟货币数量
     * @param virtualCurrencyType  虚拟货币名称
     * @param virtualCurrencyTotal  本次 SDK 行为获得该货币后，现存的货币总量
     * @param gainChannel 虚拟货币获得渠道(一级渠道)
     * @param gainChannelType 虚拟货币获得渠道(二级渠道)
     * @param gameTradeNo  下单前在游戏内生成的交易号
     */
    fun onVirtualCurrencyReward(roleInfo: RoleInfo,
                                amount: Int,
                                virtualCurrencyType: String,
                                virtualCurrencyTotal: Int,
                                gainChannel: String,
                                gainChannelType: String,
                                gameTradeNo: String)

    /**
     * 游戏内发放虚拟货币
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param amount 虚拟货币数量
     * @param virtualCurrencyType  虚拟货币名称
     * @param virtualCurrencyTotal  本次 SDK 行为获得该货币后，现存的货币总量
     * @param gameTradeNo  下单前在游戏内生成的交易号
     */
    fun onVirtualCurrencyPurchase(roleInfo: RoleInfo,
                                  amount: Int,
                                  virtualCurrencyType: String,
                                  virtualCurrencyTotal: Int,
                                  gameTradeNo: String)

    /**
     * 虚拟货币消耗
     * @param roleInfo 通过 RoleInfo 实例对象传入角色信息
     * @param amount 虚拟货币数量
     * @param virtualCurrencyType 虚拟货币类型
     * @param virtualCurrencyTotal 本次 SDK 行为获得该货币后，现存的货币总量
     * @param itemName  虚拟货币消耗项名称
     * @param itemNum   虚拟货币耗项消耗次数
     * @param itemType  虚拟货币耗项消耗类型
     */
    fun onVirtualCurrencyConsume(roleInfo: RoleInfo,
                                 amount: Int,
                                 virtualCurrencyType: String,
                                 virtualCurrencyTotal: Int,
                                 itemName: String,
                                 itemNum: Int,
                                 itemType: String)

    /**
     * Sets a key/value pair by name, separate from the per-event parameters above.
     */
    fun addCommonAttribute(key: String, value: String)


}
