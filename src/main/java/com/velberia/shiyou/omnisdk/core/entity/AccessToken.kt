package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

/**
 * 校验令牌
 */
data class AccessToken(
    val appId: Long = 0,//应用ID
    val uid: Long = 0,//用户ID
    val cpUid: Long = 0,//游戏UID
    val createTime: Long = 0,//创建时间
    val deviceId: String = "",//设备标识
    val expireTime: Long = 0,//过期时间
    val id: String = "",//令牌ID
    val newUser: Boolean = false//是否新用户 false = 老用户 true = 新用户
) : Serializable
