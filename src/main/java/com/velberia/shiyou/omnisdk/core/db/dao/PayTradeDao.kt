/*
 * Room access to stored pay trades: it writes, updates and deletes whole rows, lists them all, or
 * looks one up by order ID.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.velberia.shiyou.omnisdk.core.entity.PayTrade

@Dao
interface PayTradeDao {

    /**
     * REPLACE makes an insert whose key already exists overwrite the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(payTrade: PayTrade)

    @Update
    suspend fun update(payTrade: PayTrade)

    @Delete
    suspend fun delete(payTrade: PayTrade)

    @Query("SELECT * FROM ${PayTrade.TABLE_NAME}")
    suspend fun getAll(): List<PayTrade>

    /**
     * Returns null when no trade has that orderId.
     */
    @Query("SELECT * FROM ${PayTrade.TABLE_NAME} WHERE orderId==:orderId")
    suspend fun getTrade(orderId: String): PayTrade?
}
