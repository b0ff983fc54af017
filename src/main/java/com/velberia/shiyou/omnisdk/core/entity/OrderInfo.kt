/*
 * Serializable order details that pair the SDK trade number with the channel's.
 */
package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

/**
 * Only channelTradeNo and extInfo may be null.
 */
data class OrderInfo(
    //状态码,统一为字符串
    val code: String,
    val msg: String,
    val channelUid: String,
    //SDK的Order订单号
    val tradeNo: String,
    //渠道的Order订单号
    val channelTradeNo: String?,
    val extInfo: Any?,
) : Serializable
