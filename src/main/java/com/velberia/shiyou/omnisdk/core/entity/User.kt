package com.velberia.shiyou.omnisdk.core.entity

/**
 * 用户实体类
 * @property authUserId String
 * @property cpUid String
 * @property type Int
 * @property isLatest Boolean
 * @property tokenId String
 * @property tokenCreateTimestamp Long
 * @property tokenExpireTimestamp Long
 * @property isNew Boolean
 * @property showName String
 */
data class User(
    val authUserId: String,
    val cpUid: String = "",
    val type: Int = 0,
    val isLatest: Boolean = false,
    val tokenId: String = "",
    val tokenCreateTimestamp: Long = 0,
    val tokenExpireTimestamp: Long = 0,
    val isNew: Boolean = false,
    val showName: String = "",
    val email: String = "",
    val password: String = "",
    val phone: String = "",
    val extChannelJson: String = ""
)
