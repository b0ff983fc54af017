package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

// 支付明细
data class PayInfo(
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
    val roleId: String,      //角色id
    val roleName: String,    //角色名称
    val roleLevel: String,   //角色等级
    val roleVipLevel: String,//vip等级
    val serverId: String,    //服务器id
    val zoneId: String,      //游戏区id
    val partyName: String,   //所在帮派
    val virtualCurrencyBalance: String, // 当前虚拟币余额
    val customInfo: String,  //自定义信息
    val gameTradeNo: String, //游戏订单号
    val gameCallbackUrl: String, // 游戏结果回调地址
    val additionalParams: String, // 额外参数
    @SerializedName("sgPlatTradeNo") val platTradeNo: String //平台订单号
)
