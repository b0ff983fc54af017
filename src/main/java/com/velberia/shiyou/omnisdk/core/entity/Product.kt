package com.velberia.shiyou.omnisdk.core.entity

/**
 * Product商品对象
 */
data class Product(
        /**
         * 计费点ID
         */
        val productId: String, //计费点ID
        /**
         * 商品名称
         */
        val productName: String, //商品名称
        /**
         * 商品描述
         */
        val productDesc: String, //商品描述
        /**
         * 商品价格
         */
        val productPrice: Double, //商品实际价格
        /**
         * 支付价格
         */
        val payAmount: Double, //支付金额
        /**
         * 货币代码
         */
        val currency: String, //货币代码 如美元：USD，人民币：CNY 参考ISO 4217国际标准货币码
        val serverId: String,
        val roleId: String,
        /**
         * 游戏订单号
         */
        val gameTradeNo: String, //游戏订单号
        /**
         * 支付成功后支付平台回调接口地址
         */
        val gameCallbackUrl: String, //支付成功后支付平台回调接口地址
        val extJson: String
)
