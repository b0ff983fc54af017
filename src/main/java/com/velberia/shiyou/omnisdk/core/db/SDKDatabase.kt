/*
 * Room database over the user, pay trade and order tables at schema version 2. It is opened lazily
 * as one shared instance per process through getInstance. Callers reach each table only through
 * the three DAO accessors.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.velberia.shiyou.omnisdk.core.db.dao.OrderDao
import com.velberia.shiyou.omnisdk.core.db.dao.PayTradeDao
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayTrade
import com.velberia.shiyou.omnisdk.core.entity.User

@Database(entities = [User::class, PayTrade::class, Order::class], version = 2)
abstract class SDKDatabase : RoomDatabase() {
    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees an instance published inside it.
         */
        @Volatile
        private var INSTANCE: SDKDatabase? = null
        fun getInstance(context: Context): SDKDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so two threads that both passed the first null
                // check build only one database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * Holds only the application context, and registers the v1-to-v2 migration so an existing
         * version 1 file is upgraded.
         */
        private fun buildDatabase(context: Context): SDKDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                SDKDatabase::class.java,
                "shiyou-omni.db"
            ).addMigrations(migrate_v1_to_v2).build()
    }


    abstract fun userDao(): UserDao
    abstract fun payTradeDao(): PayTradeDao
    abstract fun orderDao(): OrderDao

}
