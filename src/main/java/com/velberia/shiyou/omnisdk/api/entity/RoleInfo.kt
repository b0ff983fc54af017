package com.velberia.shiyou.omnisdk.api.entity

/**
 * Every field is a mutable non-null String; optional values are carried as "" rather than null, so
 * callers test for emptiness, not null.
 */
data class RoleInfo(
    var uid: String, // 用户的uid，这是用户身份的唯一标记
    var roleId: String, // 游戏角色ID
    var roleLevel: String, // 选填 游戏角色等级
    var roleName: String, // 游戏角色名称
    var roleType: String, // 选填 游戏角色类型、职业
    var roleVipLevel: String, // 选填 游戏角色VIP等级
    var roleFigure: String, // 选填 游戏角色形象
    var roleCreateTime: String, // 选填
    var serverId: String, // 游戏区域ID
    var serverName: String, // 游戏区域名称
    var zoneId: String, // 选填 分区ID
    var zoneName: String, // 选填 服务器名称，分区名称
    var accountAgeInGame: String, // 选填 游戏内账号注册时长（小时）
    var ageInGame: String, // 选填 角色年龄（小时）
    var balance: String, // 选填 余额
    var gender: String, // 选填 游戏性别
    var partyName: String, // 游戏内帮派名字
    var ext: String // 游戏扩展字段，如果游戏有额外信息可以放在这儿
) {
    /**
     * No-arg constructor fills all eighteen fields with "", for callers that build an instance
     * first and assign fields afterwards.
     */
    constructor() : this(
        "", "", "", "", "", "", "",
        "", "", "", "", "", "", "",
        "", "", "", ""
    ) {
    }
}
