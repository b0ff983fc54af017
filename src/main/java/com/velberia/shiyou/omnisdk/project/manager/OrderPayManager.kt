/*
 * Runs an in-app purchase. A coroutine on the IO dispatcher asks the backend to create an order
 * and turns its return code into either a failure callback or an Order. The order then goes to the
 * active channel when that channel supports singleton pay, or otherwise to the Google pay plugin.
 * Both routes report back through one wrapper callback, which may first notify the server and keep
 * a pending PayTrade row until that succeeds. A shared StringBuilder collects a compact trace of
 * the steps, and it is saved and cleared whenever a flow ends.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.getUser
import com.velberia.shiyou.omnisdk.core.db.payTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderResult
import com.velberia.shiyou.omnisdk.core.entity.PayStatus
import com.velberia.shiyou.omnisdk.core.entity.PayTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.plugin.Plugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.service.SDKApiService
import com.velberia.shiyou.omnisdk.project.TRANSSION
import com.velberia.shiyou.omnisdk.project.buildCreateOrderParams
import com.velberia.shiyou.omnisdk.project.isProductNotCorrect
import com.velberia.shiyou.omnisdk.project.notifyServerChannelPayed
import com.velberia.shiyou.omnisdk.project.saveChannelOrderId
import com.velberia.shiyou.omnisdk.project.callback.PayCallback
import com.velberia.shiyou.omnisdk.project.constant.PluginNode
import com.velberia.shiyou.omnisdk.project.interfaces.IPay
import com.velberia.shiyou.omnisdk.project.utils.BehaviorLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callers reach this class through the companion's instance, which holds the single object built
 * in SingletonHolder, so all pay calls share payPlugin and behaviorLog.
 */
@SuppressLint("StaticFieldLeak")
class OrderPayManager : IPay {

    companion object {
        private const val TAG = "OrderPayManager# "
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = OrderPayManager()
    }

    /**
     * The plugin is looked up once, when the instance is constructed. If it is not registered at
     * that moment, it stays null for the life of the singleton and omniSDKPay always reports
     * payNoPlugin.
     */
    private val payPlugin: Plugin? =
        PluginManager.instance.getPlugin(PluginNode.GOOGLE_PAY.pluginName)

    /**
     * The trace is built from '|'-separated segments, for example
     * "<md5>|c|en|sr:true|rc:8010|rc:8010|e:200080". It is cleared when pay starts and again after
     * every saveBehaviorLog.
     */
    private val behaviorLog = StringBuilder()
    private val logName: String = "opl"

    /**
     * Returns at once while the work runs on Dispatchers.IO, so the failure callbacks raised in
     * this method arrive on an IO worker thread, not the caller's thread.
     */
    override fun pay(
        activity: Activity,
        product: Product,
        callback: PayCallback
    ) {
        behaviorLog.clear()
        BehaviorLogUtils.writeBehaviorLog(activity, logName, "${System.currentTimeMillis()} start pay")
        LogUtils.i(TAG, "start pay, product: $product ")
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.i(TAG, "start create order... ")
            behaviorLog.append(product.productId.md5(true))
            val orderInfo = createOrder(activity, product)
            LogUtils.i(TAG, "create code-is: ${orderInfo.first}, order-is: ${orderInfo.second}")
            behaviorLog.append("|rc:${orderInfo.first}")
            // These two server codes must be checked before the null-order test below. createOrder
            // returns a null order for every code other than success, so without these checks 8010
            // and 2009 would be reported as payCreateOrderFailed.
            if (orderInfo.first == 8010) {
                LogUtils.e(TAG, "pay fail, error code 200080")
                callback.onFailure(null, Pair(OmniResponseCode.payFailedProductNoSupport, null))
                behaviorLog.append("|e:200080")
                saveBehaviorLog(activity)
                return@launch
            } else if(orderInfo.first == 2009) {
                LogUtils.e(TAG, "pay fail, error code 200081")
                callback.onFailure(null, Pair(OmniResponseCode.payFailedNoProduct, null))
                behaviorLog.append("|e:200081")
                saveBehaviorLog(activity)
                return@launch
            }
            val order = orderInfo.second
            // This catches the local failures (code -1) and any other non-success server code. It
            // also catches a success code whose result carried no orderInfo.
            if(orderInfo.first == -1 || order == null) {
                LogUtils.e(TAG, "pay fail, error code 200053")
                callback.onFailure(null, Pair(OmniResponseCode.payCreateOrderFailed, null))
                behaviorLog.append("|e:200053")
                saveBehaviorLog(activity)
                return@launch
            }
            behaviorLog.append("|o:${order.orderId}")
            LogUtils.i(TAG, "create order success, start pay")
            // A channel that supports SINGLETON_PAY wins over one that supports INTEGRATED_PAY. A
            // channel that supports neither, or no channel at all, falls back to the plugin.
            val channel = ChannelManager.instance.getChannel()
            if (channel != null) {
                when {
                    channel.isSupported(ChannelFunctionName.SINGLETON_PAY.name) -> {
                        behaviorLog.append("|pc:${SDKInfo.omniChannelName}")
                        LogUtils.debugI(TAG, "pay: channel-pay, SINGLETON_PAY")
                        channel.pay(activity, product, order, internalPayCallback(activity, callback, order))
                    }
                    // No payment is started for integrated pay; the caller is told it is not
                    // supported.
                    channel.isSupported(ChannelFunctionName.INTEGRATED_PAY.name) -> {
                        behaviorLog.append("|pi:${SDKInfo.omniChannelName}")
                        LogUtils.debugI(TAG, "pay: channel-pay, INTEGRATED_PAY")
                        callback.onFailure(order, Pair(OmniResponseCode.payNoSupport, null))
                        saveBehaviorLog(activity)
                    }
                    else -> omniSDKPay(activity, product, order, callback)
                }
                // This return keeps a handled channel case from also reaching the plugin path
                // below.
                return@launch
            }
            omniSDKPay(activity, product, order, callback)
        }
    }

    /**
     * The same inner callback is handed to the channel and to the plugin, each only if it is
     * present.
     */
    internal fun payApi(context: Context, callback : com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback) {
        ChannelManager.instance.getChannel()?.payApi(context, callback)
        payPlugin?.payApi(context, callback)
    }

    private fun omniSDKPay(
        activity: Activity,
        product: Product,
        order: Order,
        callback: PayCallback
    ) {
        behaviorLog.append("|po")
        behaviorLog.append("|pp:${payPlugin != null}")
        // The smart cast on the private val lets the else branch call payPlugin without a null
        // check.
        if (payPlugin == null) {
            LogUtils.e(
                TAG, "${SDK_NAME}SDK Pay Failed, " +
                        "Please check whether the payment plugin is configured in the [project_config.json] file."
            )
            callback.onFailure(order, Pair(OmniResponseCode.payNoPlugin, null))
            behaviorLog.append("|end:p-null")
            saveBehaviorLog(activity)
        } else {
            payPlugin.pay(
                activity,
                product,
                order,
                internalPayCallback(activity, callback, order)
            )
        }
    }

    /**
     * Wraps the caller's callback so that every outcome carries the created order, appends an end
     * marker to the trace and saves it.
     */
    private fun internalPayCallback(
        activity: Activity,
        callback: PayCallback,
        order: Order
    ) = object :
        com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback {
        // When verifyService is true the caller is not told here; only onResponseBody below
        // reports success to the caller in that case.
        override fun onSuccess(codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>, verifyService: Boolean) {
            if(!verifyService) {
                callback.onSuccess(order, codeMsg)
            }
            behaviorLog.append("|end:s,$verifyService")
            saveBehaviorLog(activity)
        }

        override fun onFailure(codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>) {
            callback.onFailure(order, codeMsg)
            behaviorLog.append("|end:f,${codeMsg.first.first}-${codeMsg.second?.first}")
            saveBehaviorLog(activity)
        }

        override fun onCancel() {
            callback.onCancel()
            behaviorLog.append("|end:c")
            saveBehaviorLog(activity)
        }

        override fun onResponseBody(
            payResponse: Map<String, Any>,
            codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>,
            verifyService: Boolean
        ) {
            // With verifyService true, success is reported only after a server-side step on an IO
            // coroutine. Otherwise the caller is told right away.
            behaviorLog.append("|cr:$verifyService")
            if (verifyService) {
                CoroutineScope(Dispatchers.IO).launch {
                    // For the TRANSSION channel, the response is passed to saveChannelOrderId, and
                    // a null result counts as a failed server call.
                    if (SDKInfo.omniChannelName == TRANSSION) {
                        val result = saveChannelOrderId(payResponse)
                        behaviorLog.append("|end:rt,$result")
                        saveBehaviorLog(activity)
                        LogUtils.i(TAG, "onResponseBody saveChannel result:$result")
                        // As below, a failed server call is still reported through onSuccess, with
                        // payNotifyServiceFailed as the first code.
                        callback.onSuccess(order, if (result != null) codeMsg else Pair(OmniResponseCode.payNotifyServiceFailed, codeMsg.second))
                    } else {
                        // Keep the trade locally until the server has been notified
                        val payTrade =
                            PayTrade(order.orderId, payResponse.toJson(), PayStatus.NOTIFY.ordinal)
                        // The row is stored with status NOTIFY before the network call. If
                        // notifyServerChannelPayed fails, the row is left in the database, because
                        // only the success branch deletes it.
                        payTradeDao(activity).insert(payTrade)
                        val handleResult = notifyServerChannelPayed(payResponse)
                        LogUtils.i(TAG, "notifyServerChannelPayed handleResult: $handleResult")
                        // The caller gets onSuccess either way; only the first code differs, being
                        // payNotifyServiceFailed when the notify failed.
                        if (handleResult.not()) {
                            callback.onSuccess(
                                order,
                                Pair(OmniResponseCode.payNotifyServiceFailed, codeMsg.second)
                            )
                        } else {
                            payTradeDao(activity).delete(payTrade)
                            LogUtils.debugI(TAG, " notify server success")
                            callback.onSuccess(order, codeMsg)
                        }
                        behaviorLog.append("|end:g,$handleResult")
                        saveBehaviorLog(activity)
                    }
                }
            } else {
                callback.onSuccess(order, codeMsg)
                behaviorLog.append("|end:rsf")
                saveBehaviorLog(activity)
            }
        }

    }

    /**
     * Returns (code, order). Code -1 with a null order means a local failure: no stored user, an
     * invalid product, an unsupported platform or a null response. Otherwise the code is the
     * server's, and the order is non-null only when that code equals
     * OmniResponseCode.success.first and the result contains orderInfo.
     */
    @SuppressLint("HardwareIds")
    private suspend fun createOrder(context: Context, product: Product): Pair<Int, Order?> {
        return withContext(Dispatchers.IO) {
            behaviorLog.append("|c")
            // Without a stored user (not logged in) no order can be made: a local failure.
            val user = getUser(context) ?: return@withContext Pair(-1, null)
            val params = mutableMapOf<String, Any>()
            var omniCpSdkResp: SGResult<OrderResult>? = null
            // Only OMNI_EN and SG create orders. OMNI_CN, XG and every other platform return -1
            // without calling the server.
            val retCode: Int = when (InitManager.instance.supportPlatform) {
                SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                    behaviorLog.append("|en")
                    if (isProductNotCorrect(product)) {
                        behaviorLog.append("|e:params")
                        LogUtils.i(TAG, "createOrder---> product has parameters empty,$product")
                        return@withContext Pair(-1, null)
                    }
                    params.buildCreateOrderParams(
                        context,
                        user,
                        product
                    )
                    // The params map was filled in place by buildCreateOrderParams just before
                    // this call.
                    omniCpSdkResp = SDKApiService.createOrder(params)
                    LogUtils.i(TAG, "createOrder sgResult：$omniCpSdkResp")
                    behaviorLog.append("|sr:${omniCpSdkResp != null}")
                    omniCpSdkResp?.let {
                        behaviorLog.append("|rc:${it.code}")
                        if(OmniResponseCode.success.first == it.code)
                        {
                            it.result?.orderInfo?.let { orderInfo ->
                                behaviorLog.append("|c:s")
                                LogUtils.debugD(TAG, "orderInfo $orderInfo")
                            }
                        }
                        // The server's code is returned even when it is not success, so pay can
                        // match 8010 and 2009. A null response becomes -1.
                        it.code
                    } ?: -1
                }
                SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                    behaviorLog.append("|cn")
                    return@withContext Pair(-1, null)
                }
                else -> return@withContext Pair(-1, null)
            }
            // The order is made from tradeNo plus extInfo serialized to JSON, with an empty string
            // when extInfo is null. For example, code 0 with no orderInfo would still give (0,
            // null) if 0 were the success code.
            Pair(retCode, if(retCode == OmniResponseCode.success.first) omniCpSdkResp?.result?.orderInfo?.let { orderInfo ->
                Order(
                    orderInfo.tradeNo,
                    orderInfo.extInfo?.toJson() ?: ""
                )
            } else null)
        }
    }

    /**
     * Writes the trace collected so far and clears it, so the next flow starts empty. Every path
     * that ends a purchase calls this.
     */
    private fun saveBehaviorLog(activity: Activity) {
        BehaviorLogUtils.saveBehaviorLog(activity, logName, behaviorLog.toString())
        behaviorLog.clear()
    }
}
