package com.velberia.shiyou.omnisdk.core.entity

/**
 * @property id String
 * @property imageUrl String
 * @property width Int
 * @property height Int
 * @property gender String
 * @property nickName String
 */
data class SocialInfo(
    val id: String,
    val imageUrl: String,
    val width: Int,
    val height: Int,
    val gender: String,
    val nickName: String
)
