package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

/**
 * 用户其他信息实体类
 * @property uid Long
 * @property cpUid Long
 * @property showName String
 * @property phone Long
 * @property extData Any?
 */
data class UserInfo(
    val uid: Long = 0,
    val cpUid: Long = 0,
    val showName: String = "",
    val phone: Long = 0,
    val extData: Any? = null
) : Serializable
