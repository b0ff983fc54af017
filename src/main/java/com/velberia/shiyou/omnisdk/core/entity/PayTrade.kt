package com.velberia.shiyou.omnisdk.core.entity

/**
 * Only payStatus is mutable; orderId and notifyJson stay fixed.
 */
data class PayTrade(
    val orderId: String,
    val notifyJson: String,
    var payStatus: Int,
)
