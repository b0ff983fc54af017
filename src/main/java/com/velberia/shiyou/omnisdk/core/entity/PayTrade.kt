/*
 * Room entity storing one row per unique order id, with its notify JSON and a mutable pay status.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = PayTrade.TABLE_NAME)
data class PayTrade(
    @PrimaryKey
    val orderId: String,
    val notifyJson: String,
    var payStatus: Int,
) {
    companion object {
        const val TABLE_NAME = "pay_trade"
    }
}
