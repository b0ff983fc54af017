/*
 * Holds an order ID with an extra JSON string; data class equality compares both fields.
 */
package com.velberia.shiyou.omnisdk.api.entity

data class Order(
    val orderId: String,
    val extJson: String
)
