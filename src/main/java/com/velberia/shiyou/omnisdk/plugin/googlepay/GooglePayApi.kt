/*
 * Wraps the Play Billing client in one shared instance that buys and consumes single in-app items
 * and reports results through a PayCallback. init must run first, because it creates the client
 * that every other method reads. A pay call stores its callback, connects if needed and, once
 * connected, looks up the item's details on an IO coroutine and opens the purchase screen. Play
 * then answers in the purchase listener, which consumes each paid purchase and reports success,
 * cancel, owned or failure. checkOwnedProducts takes the same consume path silently for purchases
 * already held, and destroy closes the connection.
 */
package com.velberia.shiyou.omnisdk.plugin.googlepay

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.showLongToast
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.getUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GooglePayApi {
    private object SingletonHolder {
        val instance = GooglePayApi()
    }
    /**
     * Callers reach the object only through instance, which the companion takes from the holder
     * object, so all of them share the client, callback and pending ids below.
     */
    companion object {
        val instance = SingletonHolder.instance
        private const val TAG = "GooglePay＃"
    }

    /**
     * Holds the callback of the latest pay call. Listener results and not-ready failures go here,
     * so a second pay before the first ends takes over the first one's outcome; destroy does not
     * clear it.
     */
    private var mPayCallback: PayCallback? = null

    /**
     * Set only while the client connects, so the setup callback can resume the purchase; destroy
     * clears them.
     */
    private var mGoodsId: String? = null
    private var mOrderId: String? = null
    /**
     * Set by init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mBillingClient : BillingClient

    fun init(activity: Activity) {
        LogUtils.debugI(TAG, "billingClient init")
        // Results of every purchase flow started on this client arrive at
        // mPurchasesUpdatedListener, which is set here.
        mBillingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(mPurchasesUpdatedListener)
            .build()
        startBillingClientConnection(activity)
    }

    /**
     * isNoReadyAndInitAutoPay is true only when pay calls this. It makes the setup result finish
     * that pay: a failed connect reports the not-ready failure, and a good one resumes with the
     * stored ids.
     */
    private fun startBillingClientConnection(activity: Activity, isNoReadyAndInitAutoPay: Boolean = false) {
        // A client that is already ready is left alone and nothing is resumed; pay passes true
        // only when the client is not ready.
        if (!mBillingClient.isReady) {
            mBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    LogUtils.i(TAG, "startBillingClientConnection init onBillingSetupFinished $billingResult")
                    // A failed connection shows a toast and fails a waiting pay request as not ready.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        "omni_gp_connect_failed_tip".getString(activity).showLongToast(activity)
                        if (isNoReadyAndInitAutoPay) notifyPayFailed(false)
                    } else if (isNoReadyAndInitAutoPay) {
                        val goodsId = mGoodsId
                        val orderId = mOrderId
                        // The ids are null if destroy ran during the connect, or empty if pay got
                        // empty ids. Either way the pay fails instead of querying.
                        if (goodsId.isNullOrEmpty() || orderId.isNullOrEmpty()) {
                            LogUtils.i(TAG, "startBillingClientConnection init onBillingSetupFinished purchase info is null")
                            notifyPayFailed()
                            return
                        }
                        processPay(activity, goodsId, orderId)
                    }
                }

                // Only logged, with no reconnect here; a later pay that finds the client not ready
                // starts a new connection.
                override fun onBillingServiceDisconnected() {
                    LogUtils.i(TAG, "startBillingClientConnection init onBillingServiceDisconnected ")
                }
            })
        }
    }

    fun checkOwnedProducts(callback: PayCallback) {
        // queryPurchases runs synchronously on the caller's thread. When the code is not 0 (OK),
        // the callback is never called.
        val result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val purchases = result.purchasesList
        LogUtils.debugI(TAG, "checkOwnedProducts code = ${result.responseCode} , purchasesList = $purchases")
        if (result.responseCode == 0) {
            handlePurchase(purchases, true, callback)
        }
    }

    /**
     * Receives the outcome of each launchBillingFlow. The flow carries no callback of its own, so
     * this listener reports through mPayCallback.
     */
    private val mPurchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            list: MutableList<Purchase>?
        ) {
            val msg = billingResult.debugMessage
            val code = billingResult.responseCode
            LogUtils.d(TAG, "PurchasesUpdatedListener onPurchasesUpdated $msg,code:$code")
            when (code) {
                BillingClient.BillingResponseCode.OK -> {
                    if (!list.isNullOrEmpty()) {
                        handlePurchase(list, false)
                        return
                    }
                    // An OK code with a null or empty list is still reported as a failure.
                    notifyPayFailed()
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    notifyPayCancel()
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    notifyPayOwen()
                }
                else -> {
                    notifyPayFailed()
                }
            }
        }
    }

    /**
     * Consumes every paid purchase so the same in-app item can be bought again; a pending one is
     * left until it is paid, when it comes back here. isSilent routes success to the given
     * callback and suppresses failure reports.
     */
    private fun handlePurchase(
        list: List<Purchase>?, isSilent: Boolean,
        callback: PayCallback? = null
    ) {
            for (purchase in list ?: return) {
                LogUtils.debugI(TAG, "handPurchase: $purchase ,isSilent: $isSilent")
                // Each paid purchase gets its own consume call and its own notification, so two
                // paid purchases give two success reports.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()
                mBillingClient.consumeAsync(consumeParams) { result: BillingResult, _: String ->
                    LogUtils.debugD(TAG, "handlePurchase consumeAsync. result: $result")
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        LogUtils.d(TAG, "handlePurchase consumeAsync Consumption success")
                        notifyPaySuccess(isSilent, purchase, callback)
                    } else {
                        LogUtils.d(TAG, "handlePurchase consumeAsync Consumption fail")
                        if (!isSilent) {
                            notifyPayFailed()
                        }
                    }
                }
            }
    }

    fun pay(activity: Activity, ggGoodsId: String, orderId: String, callback: PayCallback) {
        mPayCallback = callback
        if (!mBillingClient.isReady) {
            mGoodsId = ggGoodsId
            mOrderId = orderId
            startBillingClientConnection(activity, true)
        } else {
            processPay(activity, ggGoodsId, orderId)
        }
    }

    private fun processPay(activity: Activity, ggGoodsId: String, orderId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            if (!mBillingClient.isReady) {
                // Checked again because the client can lose its connection between pay and this
                // coroutine; false marks the failure as not ready.
                notifyPayFailed(false)
                return@launch
            }
            val cpUid = getUser(activity)!!.cpUid
            // Both ids are queried as SKUs, but only the detail whose sku equals ggGoodsId is used
            // below. For example, goods "gem_10" with order "A1" launches the gem_10 detail.
            val skuList : ArrayList<String> = arrayListOf(ggGoodsId, orderId)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            mBillingClient.querySkuDetailsAsync(params.build()
            ) { billingResult, skuDetailsList ->
                LogUtils.i(
                    TAG,
                    "onSkuDetailsResponse code = ${billingResult.responseCode} , msg = ${billingResult.debugMessage}, skuDetailsList = $skuDetailsList"
                )
                // A null or empty list fails the pay whatever response code was logged above.
                if (skuDetailsList.isNullOrEmpty()) {
                    notifyPayFailed()
                    return@querySkuDetailsAsync
                }
                var detail: SkuDetails? = null
                for (skuDetails in skuDetailsList) {
                    LogUtils.debugI(TAG, "onSkuDetailsResponse skuDetails = $skuDetails")
                    if (ggGoodsId == skuDetails.sku) {
                        detail = skuDetails
                        break
                    }
                }
                if (detail == null) {
                    notifyPayFailed()
                    return@querySkuDetailsAsync
                }
                // orderId goes in as the profile id and comes back in notifyPaySuccess as
                // order_id, which links the Play purchase to this order; cpUid is passed as the
                // account id.
                val flowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedProfileId(orderId)
                    .setObfuscatedAccountId(cpUid)
                    .setSkuDetails(detail)
                    .build()
                // The result arrives later at mPurchasesUpdatedListener, not here.
                mBillingClient.launchBillingFlow(activity, flowParams)
            }
        }
    }

    fun destroy() {
        LogUtils.i(TAG, "destroy")
        if (mBillingClient.isReady) {
            mBillingClient.endConnection()
        }
        // Clearing the ids means a setup callback that arrives later finds none and fails the pay
        // instead of buying.
        mOrderId = null
        mGoodsId = null
    }

    // isInit = false reports that the billing client was not ready
    private fun notifyPayFailed(isInit: Boolean = true) {
        if (isInit) {
            mPayCallback?.onFailure(
                Pair(
                    OmniResponseCode.payFailed,
                    ResponseCode.payFailed
                )
            )
        } else {
            mPayCallback?.onFailure(
                Pair(
                    OmniResponseCode.payInitFailed,
                    ResponseCode.payFailed
                )
            )
        }
    }

    /**
     * The owned case is reported through onFailure with the owned codes, not as a success.
     */
    private fun notifyPayOwen() {
        mPayCallback?.onFailure(Pair(OmniResponseCode.payOwned, ResponseCode.payOwned))
    }

    private fun notifyPayCancel() {
        mPayCallback?.onCancel()
    }

    private fun notifyPaySuccess(isSilent: Boolean, purchase: Purchase, callback: PayCallback? = null) {
        val params = mapOf(
            "signed_data" to purchase.originalJson,
            "google_signature" to purchase.signature,
            "order_id" to (purchase.accountIdentifiers?.obfuscatedProfileId ?: "")
        )
        if (isSilent) {
            callback?.onResponseBody(
                params,
                Pair(OmniResponseCode.payConsumeSuccess, ResponseCode.consumeSuccess)
            )
        } else {
            mPayCallback?.onSuccess(
                Pair(OmniResponseCode.paySuccess, ResponseCode.paySuccess),
                true
            )
            mPayCallback?.onResponseBody(
                params,
                Pair(OmniResponseCode.paySuccess, ResponseCode.paySuccess)
            )
        }
    }
}
