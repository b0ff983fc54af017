/*
 * Serializable wrapper that carries a single OrderInfo as the order result.
 */
package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

data class OrderResult(val orderInfo: OrderInfo) : Serializable
