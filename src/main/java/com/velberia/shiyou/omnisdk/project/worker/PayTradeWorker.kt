/*
 * Sends again the pay notifications left in the payTradeDao table. Each row whose payStatus equals
 * PayStatus.NOTIFY.ordinal has its notifyJson parsed back into a map and passed to
 * notifyServerChannelPayed, and the row is deleted only when that call returns true. Rows with any
 * other status are read but left untouched.
 */
package com.velberia.shiyou.omnisdk.project.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.core.db.payTradeDao
import com.velberia.shiyou.omnisdk.core.entity.PayStatus
import com.velberia.shiyou.omnisdk.core.entity.PayTrade
import com.velberia.shiyou.omnisdk.project.notifyServerChannelPayed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayTradeWorker(private val context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {
    private val tag = "PayTradeWorker# "
    override suspend fun doWork(): Result {
        if (!NetworkUtils.isConnected(context)) {
            // Unlike ConsumeWorker, being offline ends with success rather than retry, and the
            // stored rows stay for a later run.
            return Result.success()
        }
        LogUtils.debugI(tag, "doWork start time ${System.currentTimeMillis()}")
        // 放一个协程去执行耗时的操作
        withContext(Dispatchers.IO) {
            val tradeDao = payTradeDao(context)
            val all = tradeDao.getAll()
            LogUtils.debugI(tag, "doWork dao-list size ${all?.size ?: 0}")
            // A null list from getAll is treated as empty.
            all?.forEach {
                when (it.payStatus) {
                    PayStatus.NOTIFY.ordinal -> notifyServer(tag, it)
                }
            }

        }
        LogUtils.debugI(tag, "doWork end time ${System.currentTimeMillis()}")
        return Result.success()
    }

    private suspend fun notifyServer(tag: String, trade: PayTrade) {
        val payResponse = JsonUtils.toMap(trade.notifyJson)
        // If notifyJson cannot be parsed into a map, the result counts as false and the row is
        // kept.
        val handleResult = payResponse?.let { notifyServerChannelPayed(it) } ?: false
        LogUtils.i(tag, "notifyServer handleResult: $handleResult")
        if (handleResult) {
            val tradeDao = payTradeDao(context)
            tradeDao.delete(trade)
            LogUtils.debugI(tag, "doWork notify server success")
        }
    }

}
