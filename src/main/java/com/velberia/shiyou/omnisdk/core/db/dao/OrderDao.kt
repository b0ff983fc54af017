/*
 * Read-only Room access to the order table, returning every row at once.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.velberia.shiyou.omnisdk.core.entity.Order

@Dao
interface OrderDao {

    @Query("SELECT * FROM ${Order.TABLE_NAME}")
    suspend fun getAll(): List<Order>
}
