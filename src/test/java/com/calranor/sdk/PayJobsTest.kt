/*
 * Runs OmniSDK.pay from a started GameActivity against an SdkServer that offers only gem_60, and
 * checks outcomes, server orders, notifications and the stored pay trades. logIn writes a guest
 * straight into the SDK database, and pay waits on a PayResult. installPlay replaces
 * GooglePayApi's private billing client with PlayDouble. The test then calls the SDK's private
 * purchases listener itself to deliver purchases, as the platform would after launchBillingFlow.
 * Calls must come in order: logIn before pay, and startGame before installPlay, because the game's
 * start sets up its own client, which installPlay then replaces. Workers are run once through
 * WorkManagerImpl.startWork.
 */
package com.calranor.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.JsonParser
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.PayCallback
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.payTradeDao
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.entity.PayStatus
import com.velberia.shiyou.omnisdk.core.entity.PayTrade
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.googlepay.GooglePayApi
import com.velberia.shiyou.omnisdk.project.worker.ConsumeWorker
import com.velberia.shiyou.omnisdk.project.worker.PayTradeWorker
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdkserver.SdkServer

/** OmniSDK.pay from the game's start: order at the server stand-in, Google Play, notify, workers. */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {

    /**
     * Started before each test and stopped after it.
     */
    private lateinit var server: SdkServer

    @Before
    fun start() {
        startManifestProviders()
        // No country codes, and gem_60 as the only product, so any other product id is unknown to
        // the server.
        server = SdkServer.start(SdkServer.DEFAULT_PORT, emptyList(), listOf("gem_60"))
        freshInstall()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun payWhileLoggedInCreatesTheOrderAndFailsWithoutPlay() {
        // The uid returned by logIn is compared with the uid the server stored on the order.
        val uid = logIn()
        val activity = startGame()
        // Without installPlay, the client from the game's start is still in place: the order is
        // created, then payment fails with payInitFailed.
        val result = pay(activity, "gem_60")
        // Destructuring the single entry also checks that exactly one order exists.
        val (tradeNo, fields) = server.orders().entries.single()
        assertEquals(uid, fields["uid"])
        assertEquals("gem_60", fields["goods_id"])
        assertEquals("failure", result.outcome)
        assertEquals(tradeNo, result.order?.orderId)
        assertEquals(OmniResponseCode.payInitFailed.first, result.code)
    }

    @Test
    fun payLoggedOutOrForAnUnknownProductFailsWithoutOrder() {
        // With no stored user, no order can be created, so the result is payCreateOrderFailed.
        val loggedOut = pay(startGame(), "gem_60")
        assertEquals(OmniResponseCode.payCreateOrderFailed.first, loggedOut.code)
        logIn()
        // gem_999 is not among the server's products, so the result is payFailedNoProduct.
        val unknown = pay(startGame(), "gem_999")
        assertEquals(OmniResponseCode.payFailedNoProduct.first, unknown.code)
        for (result in listOf(loggedOut, unknown)) {
            assertEquals("failure", result.outcome)
            assertNull(result.order)
        }
        // Neither failure left an order at the server.
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun aPurchaseDeliveredByTheTestIsConsumedNotifiedAndReportedPaid() {
        logIn()
        val activity = startGame()
        val play = installPlay()
        // Waits until the billing flow is launched rather than for an outcome, because the outcome
        // only comes after the test delivers a purchase.
        val result = pay(activity, "gem_60") { play.launched.isNotEmpty() }
        val tradeNo = server.orders().keys.single()
        val json = """{"productId":"gem_60","purchaseToken":"token-1","obfuscatedProfileId":"$tradeNo"}"""
        val listener = purchasesUpdatedListener()
        // The purchase reaches the SDK through the same listener the platform uses.
        listener.onPurchasesUpdated(PlayDouble.ok, mutableListOf(Purchase(json, "signature-1")))
        assertTrue(idleUntil { result.outcome != null })
        // The SDK consumed exactly this purchase's token.
        assertEquals(listOf("token-1"), play.consumed)
        assertEquals("success", result.outcome)
        assertEquals(tradeNo, result.order?.orderId)
        assertEquals(OmniResponseCode.paySuccess.first, result.code)
        val notice = server.payNotifications().single()
        // The notification carries the order id, the purchase JSON unchanged and its signature.
        assertEquals(mapOf("order_id" to tradeNo, "signed_data" to json, "google_signature" to "signature-1"),
            notice.filterKeys { it in setOf("order_id", "signed_data", "google_signature") })
        // The stored pay trade is removed once the notification has been sent.
        assertTrue(runBlocking { payTradeDao(activity).getAll() }.isEmpty())
    }

    @Test
    fun aPendingPurchaseIsLeftUntilItIsPaid() {
        logIn()
        val activity = startGame()
        val play = installPlay()
        val result = pay(activity, "gem_60") { play.launched.isNotEmpty() }
        val tradeNo = server.orders().keys.single()
        val listener = purchasesUpdatedListener()
        // Both purchases share token-3, and only purchaseState differs between them.
        fun purchase(state: Int) = Purchase("""{"productId":"gem_60","purchaseToken":"token-3","obfuscatedProfileId":"$tradeNo","purchaseState":$state}""", "signature-3")
        // 4 is Play's pending state (a deferred payment method), 0 its paid state.
        listener.onPurchasesUpdated(PlayDouble.ok, mutableListOf(purchase(4)))
        // The result is ignored. This gives the SDK 500 ms in which it must neither consume nor
        // answer.
        idleUntil(500) { result.outcome != null }
        assertTrue(play.consumed.isEmpty())
        assertNull(result.outcome)
        // The same purchase, now delivered as paid, is consumed and reported.
        listener.onPurchasesUpdated(PlayDouble.ok, mutableListOf(purchase(0)))
        assertTrue(idleUntil { result.outcome != null })
        assertEquals(listOf("token-3"), play.consumed)
        assertEquals("success", result.outcome)
    }

    @Test
    fun aPurchaseOnTheTranssionChannelSavesItsOrderAtTheServerAndIsReportedPaid() {
        logIn()
        val activity = startGame()
        // sdkConfig is a static field, hence get(null) and set(null, ...).
        val configField = SDKInfo::class.java.getDeclaredField("sdkConfig").apply { isAccessible = true }
        val config = configField.get(null) as SDKConfigInfo
        // Only the channel name changes in the copy, so the pay takes this channel's path with the
        // rest of the config as started.
        configField.set(null, config.copy(omniChannelName = "transsion"))
        try {
            val play = installPlay()
            val result = pay(activity, "gem_60") { play.launched.isNotEmpty() }
            val tradeNo = server.orders().keys.single()
            val json = """{"productId":"gem_60","purchaseToken":"token-3","obfuscatedProfileId":"$tradeNo"}"""
            val listener = purchasesUpdatedListener()
            listener.onPurchasesUpdated(PlayDouble.ok, mutableListOf(Purchase(json, "signature-3")))
            assertTrue(idleUntil { result.outcome != null })
            assertEquals("success", result.outcome)
            assertEquals(tradeNo, result.order?.orderId)
            assertEquals(OmniResponseCode.paySuccess.first, result.code)
            // The server also recorded the channel order under the same trade number.
            assertEquals(tradeNo, server.savedChannelOrders().single()["order_id"])
        } finally {
            // Restored in finally, so the changed config does not outlast this test.
            configField.set(null, config)
        }
    }

    @Test
    fun payOnAChannelWithIntegratedPayIsAnsweredNotSupported() {
        logIn()
        val activity = startGame()
        // The singleton's private channel field is swapped for a channel that supports only
        // INTEGRATED_PAY.
        val channelField = ChannelManager::class.java.getDeclaredField("channel").apply { isAccessible = true }
        val started = channelField.get(ChannelManager.instance)
        channelField.set(ChannelManager.instance, object : Channel() {
            override fun isSupported(functionName: String) = functionName == ChannelFunctionName.INTEGRATED_PAY.name
        })
        try {
            val result = pay(activity, "gem_60")
            assertEquals("failure", result.outcome)
            // The order is still created before the channel's lack of support is answered with
            // payNoSupport.
            assertEquals(server.orders().keys.single(), result.order?.orderId)
            assertEquals(OmniResponseCode.payNoSupport.first, result.code)
        } finally {
            // The started channel is put back even when an assert fails.
            channelField.set(ChannelManager.instance, started)
        }
    }

    @Test
    fun payTradeWorkerResendsAStoredNotification() {
        logIn()
        val activity = startGame()
        // This pay fails for lack of a client, but it creates the order whose trade number the
        // stored notification uses.
        pay(activity, "gem_60")
        val tradeNo = server.orders().keys.single()
        val json = """{"order_id":"$tradeNo","signed_data":"{}","google_signature":"s"}"""
        // A row with the NOTIFY status, as if the notification had not yet reached the server.
        runBlocking { payTradeDao(activity).insert(PayTrade(tradeNo, json, PayStatus.NOTIFY.ordinal)) }
        runWorker(activity, PayTradeWorker::class.java)
        assertEquals(tradeNo, server.payNotifications().single()["order_id"])
        // After a successful resend, the worker removes the row.
        assertTrue(runBlocking { payTradeDao(activity).getAll() }.isEmpty())
    }

    @Test
    fun consumeWorkerConsumesAnOwnedPurchaseAndNotifiesIt() {
        logIn()
        val activity = startGame()
        pay(activity, "gem_60")
        val tradeNo = server.orders().keys.single()
        // Installed after pay, so the failed pay ran with the client from the game's start.
        val play = installPlay()
        val json = """{"productId":"gem_60","purchaseToken":"token-2","obfuscatedProfileId":"$tradeNo"}"""
        // queryPurchases returns this purchase for the worker to find.
        play.owned += Purchase(json, "signature-2")
        runWorker(activity, ConsumeWorker::class.java)
        // The consume answer is posted to the main thread, so the notification follows later.
        assertTrue(idleUntil { server.payNotifications().isNotEmpty() })
        assertEquals(listOf("token-2"), play.consumed)
        assertEquals(tradeNo, server.payNotifications().single()["order_id"])
        // The row the consume left is removed once the notification is accepted.
        assertTrue(idleUntil { runBlocking { payTradeDao(activity).getAll() }.isEmpty() })
    }

    /** Puts the test's Google Play in place of the client the game's start connected (unavailable). */
    /** Where Google Play hands the billing flow's purchases to the SDK. */
    private fun purchasesUpdatedListener() = GooglePayApi::class.java.getDeclaredField("mPurchasesUpdatedListener")
        .apply { isAccessible = true }.get(GooglePayApi.instance) as PurchasesUpdatedListener

    /**
     * Replaces the singleton's private mBillingClient, so every later GooglePayApi call goes to
     * the returned PlayDouble.
     */
    private fun installPlay() = PlayDouble().also {
        GooglePayApi::class.java.getDeclaredField("mBillingClient").apply { isAccessible = true }.set(GooglePayApi.instance, it)
    }

    /**
     * Runs the worker once through WorkManager. Its scheduler skips work when the process name does
     * not match (Robolectric names none), so the work is started as that scheduler starts it.
     */
    private fun runWorker(activity: Activity, worker: Class<out ListenableWorker>) {
        val request = OneTimeWorkRequest.Builder(worker).build()
        val workManager = WorkManager.getInstance(activity) as WorkManagerImpl
        // result.get() blocks until the request is stored, so startWork finds it.
        workManager.enqueue(request).result.get()
        // Starts the stored work directly, as the scheduler would.
        workManager.startWork(request.stringId)
        // Fails if the worker does not reach SUCCEEDED; a worker that retries or fails never does.
        assertTrue(idleUntil { workManager.getWorkInfoById(request.id).get().state == WorkInfo.State.SUCCEEDED })
    }

    /** Creates a guest at the stand-in and stores it as the logged-in user, as the SDK stores one. */
    private fun logIn(): String {
        // Posts android_id=pay-test to the server's guest login on the default port.
        val connection = URL("http://127.0.0.1:${SdkServer.DEFAULT_PORT}/account/guestLogin").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write("android_id=pay-test".toByteArray()) }
        // The token is read from result.access_token in the response JSON.
        val token = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
            .getAsJsonObject("result").getAsJsonObject("access_token")
        // isLatest = true marks this as the current user, and the token's uid becomes authUserId.
        val user = User(token["uid"].asString, token["cpUid"].asString, isLatest = true, tokenId = token["id"].asString,
            tokenCreateTimestamp = token["createTime"].asLong, tokenExpireTimestamp = token["expireTime"].asLong)
        runBlocking { sdkDatabase(RuntimeEnvironment.getApplication()).userDao().insert(user) }
        // Returned so tests can compare it with the uid on the server's order.
        return user.authUserId
    }

    private fun startGame(): Activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()

    private fun pay(activity: Activity, productId: String, until: (PayResult) -> Boolean = { it.outcome != null }): PayResult {
        val result = PayResult()
        // Product is built from positional values: id gem_60 or another, name, description,
        // prices, currency, server and role.
        OmniSDK.instance.pay(activity, Product(productId, "Gems", "60 gems", 0.99, 0.99, "USD", "s1", "r1", "", "", ""), result)
        // The default predicate waits for any outcome; the purchase tests pass their own.
        assertTrue(idleUntil { until(result) })
        return result
    }

    private class PayResult : PayCallback {
        @Volatile var outcome: String? = null
        @Volatile var order: Order? = null
        @Volatile var code = 0

        /**
         * code is the first Int of the first pair, for example OmniResponseCode.paySuccess.first.
         */
        override fun onSuccess(order: Order, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>) =
            done("success", order, codeMsg.first.first)

        override fun onFailure(order: Order?, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>?>) =
            done("failure", order, codeMsg.first.first)

        /**
         * A cancel has no order, and its code is 0.
         */
        override fun onCancel() = done("cancel", null, 0)

        /**
         * outcome is written last, so once a reader sees it non-null, order and code are already
         * visible through the volatile writes.
         */
        private fun done(outcome: String, order: Order?, code: Int) {
            this.order = order
            this.code = code
            this.outcome = outcome
        }
    }

    /** The test's Google Play: connected, knows every asked product, holds [owned] purchases, launches
     *  flows and consumes; like the real client it answers on the main thread. */
    private class PlayDouble : BillingClient() {
        companion object {
            /**
             * The single OK result used for every answer.
             */
            val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        }
        /**
         * Billing flows the SDK launched. No purchase follows on its own; the test delivers one.
         */
        val launched = CopyOnWriteArrayList<BillingFlowParams>()
        /**
         * Consumed tokens in call order.
         */
        val consumed = CopyOnWriteArrayList<String>()
        val owned = CopyOnWriteArrayList<Purchase>()
        /**
         * Answers are posted to the main looper and only run when the test idles it, as with a
         * main-thread callback.
         */
        private val main = Handler(Looper.getMainLooper())

        override fun isReady() = true
        override fun getConnectionState() = ConnectionState.CONNECTED
        /**
         * Returns a copy, so later consumes do not change a list the SDK already holds.
         */
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(ok, owned.toList())
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
            // Every asked SKU gets a minimal in-app SkuDetails, so any id is known to Play.
            // Product checks therefore depend on the server.
            main.post { listener.onSkuDetailsResponse(ok, params.skusList.map { SkuDetails("""{"productId":"$it","type":"inapp"}""") }) }
        }
        /**
         * Records the params and reports OK at once.
         */
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = ok.also { launched += params }
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
            consumed += params.purchaseToken
            // A consumed purchase is no longer owned, so a later queryPurchases does not return it
            // again.
            owned.removeIf { it.purchaseToken == params.purchaseToken }
            main.post { listener.onConsumeResponse(ok, params.purchaseToken) }
        }
        override fun isFeatureSupported(feature: String) = TODO()
        override fun acknowledgePurchase(p: com.android.billingclient.api.AcknowledgePurchaseParams, l: com.android.billingclient.api.AcknowledgePurchaseResponseListener) = TODO()
        override fun endConnection() {}
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: com.android.billingclient.api.PriceChangeFlowParams, l: com.android.billingclient.api.PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(skuType: String, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
        override fun queryPurchasesAsync(skuType: String, l: com.android.billingclient.api.PurchasesResponseListener) = TODO()
        override fun startConnection(listener: com.android.billingclient.api.BillingClientStateListener) = TODO()
    }
}
