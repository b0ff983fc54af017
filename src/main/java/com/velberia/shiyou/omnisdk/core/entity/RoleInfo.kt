/*
 * Holds one game role's data for reporting as a mutable record of eighteen strings, so
 * numeric-looking values such as level, VIP level, balance and creation time are kept as text. All
 * properties are var, so a caller can start from the no-argument constructor and set fields one by
 * one.
 */
package com.velberia.shiyou.omnisdk.core.entity

/**
 * 游戏角色数据上报使用的类
 */
data class RoleInfo(
    var uid: String,

    /**
     * 游戏角色id
     */
    var roleId: String,

    /**
     * 游戏角色等级
     */
    var roleLevel: String,

    /**
     * 游戏角色名字
     */
    var roleName: String,

    /**
     * 游戏角色种族
     */
    var roleType: String,

    /**
     * 角色VIP等级
     */
    var roleVipLevel: String,

    /**
     * 游戏角色形象
     */
    var roleFigure: String,

    /**
     * 游戏角色创建时间
     */
    var roleCreateTime: String,

    /**
     * 游戏服务器区号id
     */
    var serverId: String,

    /**
     * 游戏服务器区名字
     */
    var serverName: String,

    /**
     * 游戏角色大区id
     */
    var zoneId: String,

    /**
     * 游戏角色大区名字
     */
    var zoneName: String,

    /**
     * 游戏账号在游戏内的年龄
     */
    var accountAgeInGame: String,

    /**
     * 游戏角色在游戏内的年龄
     */
    var ageInGame: String,

    /**
     * 游戏角色余额
     */
    var balance: String,

    /**
     * 游戏角色性别
     */
    var gender: String,

    /**
     * 游戏角色公会名字
     */
    var partyName: String,

    /**
     * 扩展字段
     */
    var ext: String

) {
    /**
     * Passes one empty string for each of the eighteen parameters in declaration order, so a
     * default instance has no null fields and any field that is never set stays empty.
     */
    constructor() : this("", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "")
}
