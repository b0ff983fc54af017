/*
 * Drives the SDK's browser, share, exit, score dialog, toast, channel method, permission and event
 * calls from a Robolectric GameActivity, then checks what reaches intents, dialogs, logs, cookies
 * and callbacks. Before each test, startGame starts the manifest's providers and builds a fresh
 * game activity. After each test, stopPages shuts down whichever local HttpServer or SdkServer
 * that test started; both fields stay null for tests that start neither. Answers records callback
 * outcomes in a synchronized list in arrival order, latestAlert idles the main looper before it
 * reads the newest dialog, and tap finds a shown view by predicate and clicks it with the spacing
 * the SDK needs.
 */
package com.calranor.sdk

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import com.unity3d.player.UnityPlayer
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.ShareImageType
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.utils.OmniJavaUtils
import com.velberia.shiyou.omnisdk.basic.ToastUtils
import com.velberia.shiyou.omnisdk.core.db.getUser
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.project.manager.PermissionManager
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import com.velberia.shiyou.omnisdk.project.web.JSImpl
import com.velberia.shiyou.omnisdk.project.web.WebViewClientImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import sdkserver.SdkServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.util.Collections

/** The game's other calls from the game activity: browser, share, exit, score, methods, permissions, events. */
@RunWith(RobolectricTestRunner::class)
class GameCallsTest {

    /**
     * JDK HttpServer that serves the browser tests' pages; it stays null unless a test creates
     * one.
     */
    private var pages: HttpServer? = null
    /**
     * Only the login-based browser test starts this, because that test needs the SDK's server
     * answers.
     */
    private var server: SdkServer? = null
    private lateinit var game: Activity

    @Before
    fun startGame() {
        // Runs before the activity is built, so the providers declared in the manifest are started
        // before setup() drives GameActivity into the SDK.
        startManifestProviders()
        // setup() takes the activity through create, start, resume and visible, so any SDK work
        // done in those steps has already run when a test begins.
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
    }

    @After
    fun stopPages() {
        // A delay of 0 closes the server at once. The safe call skips tests that never created
        // one.
        pages?.stop(0)
        server?.stop()
    }

    /** Answers as the api callback and as the channel's own callback type, which reflected channel methods take. */
    private class Answers : ResponseCallback, com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback {
        /**
         * Holds the string "success" or the failure Pair exactly as received. Tests compare the
         * whole list, so both order and count matter.
         */
        val got = Collections.synchronizedList(mutableListOf<Any>())
        override fun onSuccess() { got.add("success") }
        /**
         * The pair is stored unchanged, for example 2 to "no 5 stars", so the asserts rely on Pair
         * equality.
         */
        override fun onFailure(responseCode: Pair<Int, String>) { got.add(responseCode) }
    }

    private fun latestAlert(): AlertDialog {
        // Idling the main looper first lets a dialog that was posted to the main thread be shown
        // before it is read. The cast assumes the newest dialog is an appcompat AlertDialog.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun browserLoadsTheLocalPageWithTheJsBridgeAndCookies() {
        val cookiesSeen = Collections.synchronizedList(mutableListOf<String?>())
        val apiSeen = Collections.synchronizedList(mutableListOf<String>())
        // Port 0 lets the system pick a free port, which is read back from address.port. A backlog
        // of 0 uses the system default.
        pages = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api") { ex ->
                apiSeen.add("${ex.requestMethod} ${ex.requestHeaders.getFirst("X-Game")}")
                // The length 2 matches the two bytes of "ok" written next.
                ex.sendResponseHeaders(200, 2)
                ex.responseBody.use { it.write("ok".toByteArray()) }
            }
            createContext("/page") { ex ->
                cookiesSeen.add(ex.requestHeaders.getFirst("Cookie"))
                val body = "<html>hello</html>".toByteArray()
                ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                // The second interception must send this cookie back, which shows that cookies
                // carry over between intercepted requests.
                ex.responseHeaders.add("Set-Cookie", "session=abc; Path=/")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            // The server handles requests on its own threads, which is why the lists it writes to
            // are synchronized.
            start()
        }
        val url = "http://127.0.0.1:${pages!!.address.port}/page"
        // The title goes to the action bar. The whole object also comes back unchanged from
        // getCpParams, and its keys become extra load headers.
        val params = """{"title":"Help","lang":"en"}"""
        OmniSDK.instance.openBrowserActivity(game, url, params)

        val browser = startedBy(game, BrowserActivity::class.java)
        assertEquals("Help", browser.supportActionBar?.title)
        // The view is looked up by resource name rather than through a generated R field.
        val webView = browser.findViewById<WebView>(browser.resources.getIdentifier("web_view", "id", browser.packageName))
        val shadowWeb = shadowOf(webView)
        assertEquals(url, shadowWeb.lastLoadedUrl)
        // Each params key becomes a header on the load: {"title":"Help","lang":"en"} gives
        // title=Help and lang=en.
        assertEquals(mapOf("title" to "Help", "lang" to "en"), shadowWeb.lastAdditionalHttpHeaders)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.userAgentString.contains("OMNI_SDK_ANDROID/1.0.5.2352"))

        // The page reaches JSImpl under the bridge name "syAndroid".
        val js = shadowWeb.getJavascriptInterface("syAndroid") as JSImpl
        assertEquals(params, js.getCpParams())
        // The channel params are built from the configured app id 10001 and channel id 1.
        assertEquals("""{"OmniAppId":"10001","OmniChannelId":"1"}""", js.getChannelParams())

        // The page's requests go through OkHttp with the WebView's cookies.
        val client = shadowWeb.webViewClient as WebViewClientImpl
        // The first interception fetches the page itself. The server's Content-Type "text/html;
        // charset=utf-8" is split into the mime type and the encoding asserted next.
        val first = client.shouldInterceptRequest(webView, url)!!
        assertEquals("text/html", first.mimeType)
        assertEquals("utf-8", first.encoding)
        assertEquals("<html>hello</html>", first.data.readBytes().decodeToString())
        // The response is ignored here; only the Cookie header this second fetch sends matters.
        client.shouldInterceptRequest(webView, url)
        // In fetch order: no cookie on the first request, then the session cookie set by the first
        // response.
        assertEquals(listOf(null, "session=abc"), cookiesSeen)
        // A script's request keeps its headers; a form's POST, whose body the request doesn't
        // carry, is left to the WebView.
        val api = Uri.parse("http://127.0.0.1:${pages!!.address.port}/api")
        // A GET carrying X-Game: beat is fetched with its header and returns "ok".
        assertEquals("ok", client.shouldInterceptRequest(webView, pageRequest(api, "GET", mapOf("X-Game" to "beat")))!!.data.readBytes().decodeToString())
        // A null return leaves the load to the WebView, so the server never sees this POST and
        // apiSeen keeps one entry.
        assertNull(client.shouldInterceptRequest(webView, pageRequest(api, "POST", emptyMap())))
        assertEquals(listOf("GET beat"), apiSeen)

        js.closeWeb()
        // The bridge's closeWeb finishes the browser activity.
        assertTrue(browser.isFinishing)
    }

    /**
     * A minimal request in which only the url, method and headers vary and every flag is false.
     */
    private fun pageRequest(url: Uri, method: String, headers: Map<String, String>) = object : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders() = headers
    }

    @Test
    fun browserGivesTheStudiosPagesTheLoggedInUsersCookiesAndOtherSitesNone() {
        // The real guest login needs the SDK's server on its default port.
        server = SdkServer.start(SdkServer.DEFAULT_PORT)
        // Clears earlier Unity messages, so the wait below only matches this login's callback.
        UnityPlayer.messages.clear()
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        val guestText = screen.getString(screen.resources.getIdentifier("omni_sg_account_login_with_guest_account_text", "string", screen.packageName))
        // Picks the guest login button by its localized text and taps it, then taps continue on
        // the bind tips screen.
        tap(screen) { it is Button && it.text == guestText }
        tap(screen) { it.id == screen.resources.getIdentifier("omni_bind_tips_fragment_continue_button", "id", screen.packageName) }
        // Waits up to 8000 ms for the login callback to be sent to Unity with a JSON body.
        assertTrue(idleUntil(8000) { UnityPlayer.messages.any { it.startsWith("SDKManager.LoginCallback: {") } })
        // The stored user whose ids become the cookies checked below.
        val user = runBlocking { getUser(game) }!!

        // Empty params: this test is about cookies only.
        OmniSDK.instance.openBrowserActivity(game, "http://studio-one.example/help", "")
        val browser = startedBy(game, BrowserActivity::class.java)
        val webView = browser.findViewById<WebView>(browser.resources.getIdentifier("web_view", "id", browser.packageName))
        // The shadow WebView records loads without running client callbacks, so onPageStarted is
        // called directly with the loaded url.
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        // The cookies are set on an IO thread; the SDK logs when it is done.
        assertTrue(idleUntil { ShadowLog.getLogsForTag("WebViewUtils# ").any { it.msg == "injectCookie end." } })
        // The three cookie values come from the stored user's cpUid, authUserId and tokenId, in
        // that order.
        assertEquals("cpUid=${user.cpUid}; uid=${user.authUserId}; sgToken=${user.tokenId}", CookieManager.getInstance().getCookie("studio-one.example"))

        // A link on the page leads to another site, whose name only contains the studio's.
        shadowOf(webView).webViewClient.onPageStarted(webView, "http://fan-studio-one.example/forum", null)
        // A second "injectCookie end." within 1000 ms would mean cookies were injected for a host
        // that only contains the studio's name as a substring.
        assertFalse(idleUntil(1000) { ShadowLog.getLogsForTag("WebViewUtils# ").count { it.msg == "injectCookie end." } > 1 })
        assertNull(CookieManager.getInstance().getCookie("fan-studio-one.example"))
    }

    @Test
    fun shareWithoutPluginOpensTheSystemShareSheet() {
        // One Answers instance is shared by all three shares, so its size of 1, 2 and then 3 marks
        // each share's completion.
        val answers = Answers()
        OmniSDK.instance.share(game, "com.example.chat", ShareParam("Title", "Look", "https://example.org/song"), answers)
        // The intent is read only after the callback has arrived, so it is already recorded as the
        // next started activity.
        assertTrue(idleUntil { answers.got.size == 1 })
        val link = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, link.action)
        assertEquals("text/plain", link.type)
        assertEquals("Title", link.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Look#https://example.org/song", link.getStringExtra(Intent.EXTRA_TEXT))

        // A small file in the cache dir. A LOCAL share passes its file Uri as EXTRA_STREAM
        // unchanged.
        val file = File(game.cacheDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        OmniSDK.instance.share(game, "com.example.chat", ShareParam("Title", "Cover", ShareImageType.LOCAL, Uri.fromFile(file).toString()), answers)
        assertTrue(idleUntil { answers.got.size == 2 })
        val image = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, image.action)
        assertEquals("image/*", image.type)
        assertEquals("Cover", image.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Uri.fromFile(file), image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Granted ahead of time, so the screenshot share does not stop to ask for storage
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The empty path is not used for SCREENSHOT. The SDK captures the screen and shares it
        // through a content Uri.
        OmniSDK.instance.share(game, "com.example.chat", ShareParam("Title", "Shot", ShareImageType.SCREENSHOT, ""), answers)
        assertTrue(idleUntil { answers.got.size == 3 })
        val shot = shadowOf(game).nextStartedActivity
        assertEquals("image/*", shot.type)
        val shotUri = shot.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        // Unlike the file Uri of the local image, the screenshot goes out under the content
        // scheme.
        assertEquals("content", shotUri?.scheme)
        assertEquals(listOf("success", "success", "success"), answers.got)
    }

    @Test
    fun javaImageUriReportsAnImageThatCannotBeLoadedAsFailure() {
        // A server with no contexts answers 404 to every path, so the image download must fail.
        pages = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() } // has no images
        val answers = Collections.synchronizedList(mutableListOf<Any>())
        OmniJavaUtils.getImageUri(game, "http://127.0.0.1:${pages!!.address.port}/cover.png", object : OmniJavaUtils.ImageUriCallback {
            override fun onSuccess(uri: Uri) { answers.add(uri) }
            override fun onFailure() { answers.add("failure") }
        })
        assertTrue(idleUntil { answers.isNotEmpty() })
        // Exactly one answer, a failure, and no Uri.
        assertEquals(listOf<Any>("failure"), answers)
    }

    @Test
    fun exitAsksWithTheSdkDialogOrExitsAtOnceForTheGamesOwnPrompt() {
        var exits = 0
        val callback = object : ExitCallback { override fun onExit() { exits++ } }
        // With true, the game shows its own prompt, so the callback runs synchronously and exits
        // is 1 without any idling.
        OmniSDK.instance.onExit(game, callback, true)
        assertEquals(1, exits)

        // With false, the SDK shows its own dialog, and the callback waits for the positive
        // button.
        OmniSDK.instance.onExit(game, callback, false)
        val dialog = latestAlert()
        assertTrue(dialog.isShowing)
        assertEquals("Exit", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Do you want to exit the game?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Still 1 while the dialog is open.
        assertEquals(1, exits)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the work posted by the button click run before the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, exits)
    }

    @Test
    fun scoreDialogOpensTheStoreOrAnswersAndUserCenterDoesNothing() {
        val answers = Answers()
        // Each pass opens a new score dialog and clicks item 0, then 1, then 2.
        for (item in 0..2) {
            OmniSDK.instance.showScoreDialog(game, answers)
            val dialog = latestAlert()
            assertEquals("Do you enjoy Beat Party?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            assertEquals(3, dialog.listView.adapter.count)
            assertEquals("Rate us", dialog.listView.adapter.getItem(0))
            // The view is null. The position and id are the same value for this list.
            dialog.listView.performItemClick(null, item, item.toLong())
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // Item 0 answers success and opens the store, item 1 fails with code 2 "no 5 stars", and
        // item 2 fails with code 1 "user cancel".
        assertEquals(listOf("success", 2 to "no 5 stars", 1 to "user cancel"), answers.got)
        // Only the item-0 pass started an activity: a market details link for the game's package.
        val store = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.calranor.dance.beatparty", store.dataString)

        OmniSDK.instance.openUserCenter(game)
        // On this channel, openUserCenter starts no activity.
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun toastsByContextShowFromTheUiThreadAndAWorkerThatCarriesOn() {
        // The resource id is looked up by name and passed to the View overload.
        val tip = game.resources.getIdentifier("omni_gp_connect_failed_tip", "string", game.packageName)
        ToastUtils.showShort(game.window.decorView, tip)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Could not connect to Google Play.", ShadowToast.getTextOfLatestToast())
        // The Context overload is called from the test thread, which Robolectric runs as the main
        // thread.
        ToastUtils.showShort(game.applicationContext, "from the UI thread")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("from the UI thread", ShadowToast.getTextOfLatestToast())
        // The worker must finish within 5000 ms, even though the main looper only runs when the
        // test idles it. So the toast call must not wait for the UI thread.
        val worker = Thread { ToastUtils.showLong(game.applicationContext, "from a worker") }.apply { start(); join(5000) }
        // A live worker here would mean the toast call blocked its thread.
        assertFalse(worker.isAlive)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The worker's toast is shown only after the main looper is idled.
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun methodsAreCheckedAndInvokedOnTheChannel() {
        // The channel reports showScoreDialog as supported and openUserCenter as not supported.
        assertTrue(OmniSDK.instance.isMethodSupported("showScoreDialog"))
        assertFalse(OmniSDK.instance.isMethodSupported("openUserCenter"))
        val answers = Answers()
        // The dialog shown before the call, so the test can prove that invokeMethod opened a new
        // one.
        val before = ShadowDialog.getLatestDialog()
        // The cast picks the inner callback type that the reflected channel method takes.
        OmniSDK.instance.invokeMethod("showScoreDialog", game, answers as com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback)
        val dialog = latestAlert()
        assertTrue(dialog !== before && dialog.isShowing)
        // Item 2 is the cancel entry, which answers failure with code 1 "user cancel".
        dialog.listView.performItemClick(null, 2, 2)
        assertEquals(listOf<Any>(1 to "user cancel"), answers.got)
    }

    @Test
    fun permissionRequestFromTheGameReportsDeniedThenGranted() {
        // Without the camera permission, cameraTask returns false and asks for it with request
        // code 1001.
        assertFalse(PermissionManager.cameraTask(game))
        val request = shadowOf(game).lastRequestedPermission
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        val results = mutableListOf<String>()
        val callback = object : PermissionCallback {
            override fun onPermissionsGranted(requestCode: Int, perms: List<String>) { results.add("granted $requestCode $perms") }
            override fun onPermissionsDenied(requestCode: Int, perms: List<String>) { results.add("denied $requestCode $perms") }
        }
        val perms = arrayOf(Manifest.permission.CAMERA)
        // The result goes through the activity's own handler first, then through PermissionManager
        // with the callback, which records "denied 1001 [android.permission.CAMERA]".
        game.onRequestPermissionsResult(1001, perms, intArrayOf(PackageManager.PERMISSION_DENIED))
        PermissionManager.onRequestPermissionsResult(game, 1001, perms, intArrayOf(PackageManager.PERMISSION_DENIED), callback = callback)
        // Without a callback, a permanent denial sends the user to the app's settings.
        PermissionManager.onRequestPermissionsResult(game, 1001, perms, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The settings dialog holder is the activity started.
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        // The shadow application is granted the permission, so later checks see it before the
        // granted result is reported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        game.onRequestPermissionsResult(1001, perms, intArrayOf(PackageManager.PERMISSION_GRANTED))
        PermissionManager.onRequestPermissionsResult(game, 1001, perms, intArrayOf(PackageManager.PERMISSION_GRANTED), callback = callback)
        assertEquals(listOf("denied 1001 [android.permission.CAMERA]", "granted 1001 [android.permission.CAMERA]"), results)
        // With the permission now held, cameraTask returns true and needs no request.
        assertTrue(PermissionManager.cameraTask(game))
    }

    @Test
    fun gameEventsReachReportingAndTheChannelAndSdkManagerLogsAppEvents() {
        // With no data plugins, the event calls reach only reporting and the channel, and the test
        // checks that none of them throws.
        assertTrue(PluginManager.instance.dataPlugins.isEmpty())
        // The SDK prints what these calls throw on the calling thread; other threads' output is left out.
        val err = ByteArrayOutputStream()
        val testThread = Thread.currentThread()
        val stdErr = System.err
        // The second argument turns on auto-flush for the PrintStream.
        System.setErr(PrintStream(object : OutputStream() {
            override fun write(b: Int) { if (Thread.currentThread() == testThread) err.write(b) }
        }, true))
        try {
            val sdk = OmniSDK.instance
            val role = RoleInfo().apply { uid = "1"; roleId = "r1"; roleName = "Ann"; serverId = "s1" }
            sdk.onCreateRole(role)
            sdk.onEnterGame(role)
            sdk.onRoleLevelUp(role)
            sdk.onMissionBegin(role, "m1", "First", 1, 10, "")
            sdk.onMissionSuccess(role, "m1", "First", 1, 10, "")
            sdk.onMissionFail(role, "m1", "First", 2, 10, "")
            sdk.onVirtualCurrencyPurchase(role, 10, "gem", 10, "t1")
            sdk.onVirtualCurrencyReward(role, 5, "gem", 15, "quest", "1", "t2")
            sdk.onVirtualCurrencyConsume(role, 3, "gem", 12, "hat", 1, "wear")
            sdk.onEvent(role, "e1", "dance", 1, "{}")
            // PayInfo is built from positional values: ids, product, amounts, currency, role,
            // server and order fields.
            sdk.onPayFinish(PayInfo("1", "p1", "Gems", "", "gem", 0.99, 1, 0.99, 0.99, "USD", "r1", "Ann", "1", "0", "s1", "z1", "", "10", "", "t1", "", "", "o1"))
            sdk.onGameLoadResource()
            sdk.onGameLoadConfig()
            sdk.onOpenAnnouncement()
            sdk.onCloseAnnouncement()
            sdk.onNewUserMission(role)
            sdk.onPrivateFunCodeUse(role, "c1", "gift", "1", "b1")
            sdk.onPublicFunCodeUse(role, "c2", "gift", "2", "b2")
            sdk.addCommonAttribute("server", "s1")

            // SDKManager logs these calls under the tag "SDKManager", and those log lines are
            // asserted below.
            SDKManager.eventCreateRole("Ann")
            // Account types 3 and 4 each log their own account name, in call order.
            SDKManager.regisAccount(3)
            SDKManager.regisAccount(4)
        } finally {
            // Restored in finally, so a throwing call cannot leave System.err redirected for later
            // tests.
            System.setErr(stdErr)
        }
        // The captured output is the failure message, so a failing run shows what was printed.
        assertFalse(err.toString(), err.toString().contains("Exception"))
        val logged = ShadowLog.getLogsForTag("SDKManager").map { it.msg }
        // Exactly these three SDKManager log lines in this order; any extra entry fails.
        assertEquals(listOf("eventCreateRole = Ann", "regisAccount = Facebook", "regisAccount = GooglePlay"), logged)
    }

    /** Waits for a shown view that matches, then taps it (the SDK drops taps closer than 300 ms apart). */
    private fun tap(activity: Activity, match: (View) -> Boolean) {
        // Depth first: a shown view that matches is returned, otherwise the children of a
        // ViewGroup are searched in order. A view that matches nothing returns null.
        fun View.find(): View? = if (isShown && match(this)) this
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
        // Waits until a matching view is shown, because screens and fragments appear
        // asynchronously.
        assertTrue(idleUntil { activity.window.decorView.find() != null })
        // 320 ms is more than the SDK's 300 ms gap between taps, so this tap is not dropped.
        Thread.sleep(320)
        // The view is looked up again after the sleep, in case the tree changed meanwhile.
        activity.window.decorView.find()!!.performClick()
        // The false predicate makes this idle the full 300 ms. That lets the click's effects run
        // and spaces out the next tap.
        idleUntil(300) { false }
    }
}
