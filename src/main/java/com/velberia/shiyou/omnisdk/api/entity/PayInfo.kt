package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * @param uid 用户uid
 * @param productName 商品名称
 * @param productDesc 商品描述
 * @param productId 商品ID
 * @param productQuantity 商品数量
 * @param productUnitPrice 商品单价(元)
 * @param productUnit 商品单位
 * @param totalAmount 订单总金额(元)
 * @param payAmount 支付金额(元)
 * @param currencyName 充值单位/代币名称
 * @param roleId 角色ID
 * @param roleName 角色名称
 * @param roleLevel 角色等级
 * @param roleVipLevel 角色VIP等级
 * @param serverId 区服ID
 * @param zoneId 分区ID
 * @param partyName 帮派名称
 * @param virtualCurrencyBalance 虚拟币余额
 * @param customInfo 自定义信息字段
 * @param gameTradeNo 游戏交易订单号
 * @param gameCallbackUrl 游戏回调地址
 * @param additionalParams 额外参数(JSON格式字符串)
 * @param platTradeNo 平台订单号
 */
data class PayInfo (
    val uid: String,
    val productId: String,
    val productName: String,
    val productDesc: String,
    val productUnit: String,
    val productUnitPrice: Double,
    val productQuantity: Int,
    val totalAmount: Double,
    val payAmount: Double,
    val currencyName: String,
    val roleId: String,
    val roleName: String,
    val roleLevel: String,
    val roleVipLevel: String,
    val serverId: String,
    val zoneId: String,
    val partyName: String,
    val virtualCurrencyBalance: String,
    val customInfo: String,
    val gameTradeNo: String,
    val gameCallbackUrl: String,
    val additionalParams: String,
    @SerializedName("sgPlatTradeNo")
    val platTradeNo: String
)
