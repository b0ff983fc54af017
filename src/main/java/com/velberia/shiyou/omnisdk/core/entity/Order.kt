/*
 * Room entity that stores each order's extra JSON in the "orders" table.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = Order.TABLE_NAME)
data class Order(@PrimaryKey val orderId: String, val extJson:String) {
    companion object {
        const val TABLE_NAME = "orders"
    }

}
