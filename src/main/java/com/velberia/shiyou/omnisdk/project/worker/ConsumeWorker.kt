/*
 * Calls OrderPayManager.payApi and, when a callback reports verifyService, stores the response as
 * a PayTrade row with status NOTIFY before sending it with notifyServerChannelPayed. The row is
 * deleted only when that call returns true. Any row left behind stays in the payTradeDao table,
 * where PayTradeWorker reads NOTIFY rows again.
 */
package com.velberia.shiyou.omnisdk.project.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.db.payTradeDao
import com.velberia.shiyou.omnisdk.core.entity.PayStatus
import com.velberia.shiyou.omnisdk.core.entity.PayTrade
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.notifyServerChannelPayed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConsumeWorker(private val context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {
    private val tag = "ConsumeWorker# "
    override suspend fun doWork(): Result {
        // When offline, the worker returns retry, so WorkManager runs it again later instead of
        // calling payApi.
        if (!NetworkUtils.isConnected(context)) {
            return Result.retry()
        }
        LogUtils.debugI(tag, "doWork start time ${System.currentTimeMillis()}")
        // 放一个协程去执行耗时的操作
        withContext(Dispatchers.IO) {
            OrderPayManager.instance.payApi(context, object : PayCallback {
                // onSuccess has no response body, so an empty map is stored and sent when
                // verifyService is true.
                override fun onSuccess(codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>, verifyService: Boolean) {
                    notifyServer(verifyService, mapOf())
                }

                override fun onFailure(codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>) {
                }

                override fun onResponseBody(
                    payResponse: Map<String, Any>,
                    codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>,
                    verifyService: Boolean
                ) {
                    // The response map is used unchanged, both as the stored JSON and as the
                    // server payload.
                    notifyServer(verifyService, payResponse)
                }

                override fun onCancel() {
                }

                private fun notifyServer(verifyService: Boolean, payResponse: Map<String, Any>) {
                    LogUtils.debugI(tag, "doWork verifyService $verifyService")
                    // When verifyService is false, nothing is stored or sent.
                    if (verifyService) {
                        // Billing answers consumeAsync later on the main thread, after the
                        // withContext block has returned, so this runs in a scope of its own.
                        CoroutineScope(Dispatchers.IO).launch {
                            val tradeTag = System.currentTimeMillis().toString() // 以时间戳作为TAG
                            val payTrade = PayTrade(tradeTag, payResponse.toJson(), PayStatus.NOTIFY.ordinal)
                            val tradeDao = payTradeDao(context)
                            // The row is inserted before the network call, so a failed notify
                            // still leaves a NOTIFY record for PayTradeWorker to send again.
                            tradeDao.insert(payTrade)
                            val handleResult = notifyServerChannelPayed(payResponse)
                            LogUtils.i(tag, "doWork notifyServerChannelPayed handleResult: $handleResult")
                            // Only a true result deletes the row.
                            if (handleResult) {
                                tradeDao.delete(payTrade)
                                LogUtils.debugI(tag, "doWork notify server success")
                            }
                        }
                    }
                }

            })
        }
        LogUtils.debugI(tag, "doWork end time ${System.currentTimeMillis()}")
        // The worker returns success whatever the callbacks reported, including onFailure and
        // onCancel, which do nothing here.
        return Result.success()
    }

}
