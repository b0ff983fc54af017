/*
 * Top-level helpers around SDKDatabase, exposed to Java as SDKDatabaseKt. They hold the schema
 * migration the builder registers, shortcuts to the singleton and its pay trade DAO, and a
 * coroutine lookup of the logged-in user.
 */
@file:JvmName("SDKDatabaseKt")

package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.velberia.shiyou.omnisdk.basic.ApplicationCache
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.db.dao.PayTradeDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "SDKDatabase# "

// Version 2 clears all stored passwords
internal val migrate_v1_to_v2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Keeps every user row and blanks only its password column.
        val sql = "UPDATE `user` SET password = '';"
        LogUtils.debugI(TAG, "migration : $sql")
        database.execSQL(sql)
    }

}

fun sdkDatabase(context: Context): SDKDatabase = SDKDatabase.getInstance(context)

fun payTradeDao(context: Context): PayTradeDao = sdkDatabase(context).payTradeDao()

/**
 * Defaults to the cached application context and runs the query on the IO dispatcher. It returns
 * null when no row has isLogin 1.
 */
suspend fun getUser(context: Context = ApplicationCache.getInstance().applicationContext) =
    withContext(Dispatchers.IO) {
        SDKDatabase.getInstance(context).userDao().getLatestLoggedInUser()
    }
