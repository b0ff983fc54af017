package com.velberia.shiyou.omnisdk.core.entity

/**
 * CP渠道配置
 */
data class ChannelInfo(
    /**
     * 平台名称
     */
    val platformName: String,
    /**
     * SDK Version
     */
    val sdkVersion: String,
    /**
     * 渠道ID
     */
    val channelId: String,
    /**
     * 渠道名称
     */
    val channelName: String
)
