package com.velberia.shiyou.omnisdk.core.entity

/**
 * 朋友信息
 */

data class FriendInfo(
    val id: String, // 图片ID
    val imageUrl: String, // 图片地址
    val width: Int, // 宽度
    val height: Int, // 高度
    val nickName: String, // 昵称
)
