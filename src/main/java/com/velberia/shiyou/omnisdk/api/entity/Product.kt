package com.velberia.shiyou.omnisdk.api.entity

/**
 * 商品信息
 */
data class Product(
    val productId: String, // 商品编号
    val productName: String, // 商品名称
    val productDesc: String, // 商品描述
    val productPrice: Double, // 商品价格
    val payAmount: Double, // 支付采购费用
    val currency: String, // 货币代码
    val serverId: String, // 游戏角色所在游戏区
    val roleId: String, // 游戏角色
    val gameTradeNo: String, // 游戏订单号 可以为空
    val gameCallbackUrl: String, // 游戏支付结果回调URL 可以为空
    val extJson: String // 扩展参数
)
