/*
 * Runs the account features end to end under Robolectric. Each test starts a local SdkServer on
 * its fixed port, clears the recorded game messages, calls freshInstall, and builds GameActivity.
 * It then calls SDKManager as the game would, drives OmniAccountMainActivity through views looked
 * up by resource name, and reads results from UnityPlayer.messages. The helpers at the bottom wait
 * with idleUntil and tap only after a pause longer than the SDK's tap window. They read the game's
 * callbacks as payload strings, and the last LoginCallback is parsed as JSON.
 */
package com.calranor.sdk

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.unity3d.player.UnityPlayer
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import sdkserver.SdkServer

/** The account jobs from the game's start, through the real screens, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private lateinit var server: SdkServer
    /**
     * Built fresh in each setup; find on a View parent resolves ids through it.
     */
    private lateinit var game: Activity

    @Before
    fun startGame() {
        startManifestProviders()
        server = SdkServer.start(SdkServer.DEFAULT_PORT)
        // The message list is static and outlives a test, so it is emptied before the new game can
        // post anything.
        UnityPlayer.messages.clear()
        // Runs before the activity is built, so the game's setup starts after whatever
        // freshInstall resets.
        freshInstall()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        // Stopped after each test so that the next setup can start a server on the same port.
        server.stop()
        freshInstall()
    }

    @Test
    fun guestLoginFromTheGame() {
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "guest")
        tap(screen, "omni_bind_tips_fragment_continue_button")
        val result = loginCallback()
        // A guest reports accountType "1.0", while email accounts report "2.0" in the tests below;
        // the expected cuid and name are what a freshly started server gives its only guest.
        assertEquals("1.0", result.getString("accountType"))
        assertEquals("1100001", result.getString("cuid"))
        assertEquals("Guest 100001", result.getString("cuname"))
        // The token handed to the game must equal the one stored in the local user database.
        assertEquals(storedUser()!!.tokenId, result.getString("token"))
    }

    @Test
    fun emailRegisterThenLoginWithTheSamePassword() {
        val registered = registerByEmail("ann@example.com", "secret1")
        assertEquals("2.0", registered.getString("accountType"))
        assertEquals("ann@example.com", registered.getString("cuname"))
        SDKManager.logout()
        assertTrue(idleUntil { messages("LogoutCallback").isNotEmpty() })
        // The logged-out user is no longer the SDK's current user.
        assertEquals(0L, AccountApi.getInstance().cacheLongUid)

        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "sg")
        type(screen, "omni_email_login_fragment_username_input_widget", "ann@example.com")
        type(screen, "omni_email_login_fragment_password_input_widget", "wrong-pass")
        tap(screen, "omni_email_login_fragment_button")
        // A wrong password shows the string resource named for error 1002 as a toast and keeps the
        // screen open for another try.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == screen.getString(stringId(screen, "omni_sg_account_server_error_1002")) })
        assertFalse(screen.isFinishing)
        type(screen, "omni_email_login_fragment_password_input_widget", "secret1")
        tap(screen, "omni_email_login_fragment_button")
        // The count is waited for explicitly: loginCallback only waits for any message and would
        // otherwise return the registration's at once.
        assertTrue(idleUntil { messages("LoginCallback").size == 2 })
        // Logging in with the registered address gives back the cuid from registration.
        assertEquals(registered.getString("cuid"), loginCallback().getString("cuid"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emailWithHyphenAndPlusRegisters() {
        // A hyphen and a plus in the local part and hyphens in the domain must pass the email
        // check and come back unchanged as cuname.
        assertEquals("ann-lee+beat@mail-box.example.com",
            registerByEmail("ann-lee+beat@mail-box.example.com", "secret1").getString("cuname"))
    }

    @Test
    fun rememberedAccountsPopupPicksAndDeletesAnAccount() {
        registerByEmail("ann@example.com", "secret1")
        SDKManager.switchAccount()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "sg")
        // Both fields are emptied first, so the values checked below can only come from the picked
        // account.
        type(screen, "omni_email_login_fragment_username_input_widget", "")
        type(screen, "omni_email_login_fragment_password_input_widget", "")
        val widget = "omni_email_login_fragment_username_input_widget"
        // The lookup is limited to the username widget, so that widget's dropdown icon is the one
        // tapped.
        tap(screen, "omni_account_input_widget_right_iv_container", within = widget)
        popupItem(screen, "omni_account_logged_in_account_item_username").performClick()
        assertEquals("ann@example.com", text(screen, widget))
        assertEquals("secret1", text(screen, "omni_email_login_fragment_password_input_widget"))

        tap(screen, "omni_account_input_widget_right_iv_container", within = widget)
        popupItem(screen, "omni_account_logged_in_account_item_delete").performClick()
        assertEquals("", text(screen, widget))
        // Deleting also removes the account from the local database; that is polled for rather
        // than read once.
        assertTrue(idleUntil { runBlocking { UserDb().getAllEmailUsers() }.isNullOrEmpty() })
    }

    @Test
    fun secondLoginWithAValidTokenSkipsTheChoiceScreen() {
        val first = registerByEmail("ann@example.com", "secret1")
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        // With a stored valid token, login completes by itself once the screen starts, and no
        // option is tapped.
        assertTrue(idleUntil { messages("LoginCallback").size == 2 })
        assertEquals(first.getString("token"), loginCallback().getString("token"))
        assertFalse(find(screen, "omni_login_entry_fragment_account_options_recycler_view")!!.isShown)
    }

    @Test
    fun resetPasswordThenLoginWithTheNewOne() {
        registerByEmail("ann@example.com", "secret1")
        SDKManager.logout()
        assertTrue(idleUntil { messages("LogoutCallback").isNotEmpty() })
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "sg")
        tap(screen, "omni_email_login_fragment_forget_password_tv")
        type(screen, "omni_reset_password_fragment_username_input_widget", "ann@example.com")
        tap(screen, "omni_reset_password_fragment_get_button")
        // The verification code is read back from the server once it holds one for this address.
        assertTrue(idleUntil { server.lastCode("ann@example.com") != null })
        type(screen, "omni_reset_password_fragment_code_input_widget", server.lastCode("ann@example.com"))
        tap(screen, "omni_reset_password_fragment_next_button")
        type(screen, "omni_reset_password_fragment_password_input_widget", "newpass1")
        type(screen, "omni_reset_password_fragment_confirm_password_input_widget", "newpass1")
        tap(screen, "omni_reset_password_fragment_reset_button")
        // The resend countdown's next seconds pass after the reset screen is gone, and must not reach it
        // (the countdown prints what that throws).
        val err = ByteArrayOutputStream()
        val stdErr = System.err
        System.setErr(PrintStream(err, true))
        // Advances the main looper two seconds so the pending countdown ticks run while stderr is
        // captured; stderr is restored even if idling throws.
        try { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) } finally { System.setErr(stdErr) }
        assertFalse(err.toString(), err.toString().contains("not attached"))
        type(screen, "omni_email_login_fragment_username_input_widget", "ann@example.com")
        type(screen, "omni_email_login_fragment_password_input_widget", "newpass1")
        tap(screen, "omni_email_login_fragment_button")
        assertTrue(idleUntil { messages("LoginCallback").size == 2 })
        assertEquals("ann@example.com", loginCallback().getString("cuname"))
    }

    @Test
    fun guestBindsAnEmailAccount() {
        val guest = loginAsGuest()
        SDKManager.bindAccount()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        // With action "link", tapOption looks for omni_sg_account_link_with_sg_account_text
        // instead of the login label.
        tapOption(screen, "sg", action = "link")
        type(screen, "omni_bind_email_account_fragment_username_input_widget", "ann@example.com")
        type(screen, "omni_bind_email_account_fragment_password_input_widget", "secret1")
        tap(screen, "omni_bind_email_account_fragment_button")
        assertTrue(idleUntil { messages("LoginCallback").size == 2 })
        val bound = loginCallback()
        // Binding keeps the guest's cuid; only the name and the account type change.
        assertEquals(guest.getString("cuid"), bound.getString("cuid"))
        assertEquals("ann@example.com", bound.getString("cuname"))
        assertEquals("2.0", bound.getString("accountType"))
    }

    @Test
    fun switchAccountToAnotherEmailUser() {
        // The @ is URL-encoded as %40, and the password is posted as its md5 digest; the screen
        // later gets the plain secret2, so login works only if the SDK sends the same digest.
        post("/account/emailAccountReg", "email=bob%40example.com&password=" + "secret2".md5())
        val guest = loginAsGuest()
        SDKManager.switchAccount()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "sg")
        type(screen, "omni_email_login_fragment_username_input_widget", "bob@example.com")
        type(screen, "omni_email_login_fragment_password_input_widget", "secret2")
        tap(screen, "omni_email_login_fragment_button")
        assertTrue(idleUntil { messages("LoginCallback").size == 2 })
        val switched = loginCallback()
        assertEquals("bob@example.com", switched.getString("cuname"))
        assertNotEquals(guest.getString("cuid"), switched.getString("cuid"))
    }

    @Test
    fun guestLogoutWarnsThenLogsOut() {
        val guest = loginAsGuest()
        SDKManager.logout()
        // A guest's logout first shows a warning, and its negative button goes on with the logout.
        val warning = dialog() as AlertDialog
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // LogoutCallback carries an empty payload, exactly once.
        assertTrue(idleUntil { messages("LogoutCallback") == listOf("") })
        assertNull(storedUser())
        // After logout the server rejects the guest's old token with code -4.
        assertEquals("{\"code\":-4,\"result\":null,\"reason\":\"access token invalid\"}",
            post("/account/logout", "access_token=" + guest.getString("token")))
    }

    @Test
    fun closingTheLoginScreenCancels() {
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        // The header image button closes the screen; the game must receive exactly one
        // LoginCallback, with payload "2".
        tap(screen, "omni_login_entry_fragment_header_image_button")
        assertTrue(idleUntil { messages("LoginCallback") == listOf("2") })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onMobileDataTheGameIsOnlineButNotOnWifi() {
        // Robolectric's phone is on mobile data, its Wi-Fi network disconnected.
        assertFalse(NetworkUtils.isWifiConnected(game))
        assertTrue(NetworkUtils.isConnected(game))
    }

    @Test
    fun requestsShareOneCacheAndEachFailedOneIsRetriedAfterClosingItsAnswer() {
        val answers = mutableListOf<Response>()
        // RetryInterceptor(1) comes before a recording interceptor, so every attempt's response,
        // retries included, is added to answers.
        val client = HttpClient().buildClient(listOf(RetryInterceptor(1), Interceptor { chain -> chain.proceed(chain.request()).also { answers += it } }))
        // Two separately built clients must hold the very same Cache object.
        assertSame(client.cache, HttpClient().buildClient(emptyList()).cache)
        repeat(2) {
            // An unknown path answers 404, and each of the two calls is retried once.
            client.newCall(Request.Builder().url("http://127.0.0.1:${SdkServer.DEFAULT_PORT}/no-such-path").build()).execute().use { assertEquals(404, it.code) }
        }
        // 2 calls × (first try + 1 retry) = 4 recorded responses.
        assertEquals(4, answers.size)
        // The first answer of each call, at indexes 0 and 2, must have its body closed before its
        // retry goes out.
        assertFalse(answers[0].body!!.source().isOpen)
        assertFalse(answers[2].body!!.source().isOpen)
    }

    // ---- helpers: the user's taps and the game's messages ----

    private fun registerByEmail(email: String, password: String): JSONObject {
        // Registers through the screens. It picks the email option and taps the header text view
        // before filling the form, then submits and returns the parsed LoginCallback.
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "sg")
        tap(screen, "omni_email_login_fragment_right_header_tv")
        type(screen, "omni_email_login_fragment_username_input_widget", email)
        type(screen, "omni_email_login_fragment_password_input_widget", password)
        tap(screen, "omni_email_login_fragment_button")
        return loginCallback()
    }

    /**
     * Follows the same steps as guestLoginFromTheGame: the guest option, continue on the bind
     * tips, then the parsed result.
     */
    private fun loginAsGuest(): JSONObject {
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tapOption(screen, "guest")
        tap(screen, "omni_bind_tips_fragment_continue_button")
        return loginCallback()
    }

    /**
     * Reads the last logged-in user from the local database, blocking until it returns.
     */
    private fun storedUser() = runBlocking { UserDb().getLastLoggedInUser() }

    /** Sets up the stand-in's state as another device would, with a plain form post. */
    private fun post(path: String, form: String): String {
        // Uses a plain HttpURLConnection, outside the SDK's client, to the server's fixed port;
        // the form is written as-is, so it must already be URL-encoded.
        val connection = URL("http://127.0.0.1:${SdkServer.DEFAULT_PORT}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        // HttpURLConnection's inputStream throws for error statuses, so only bodies of successful
        // responses come back, such as the code -4 JSON.
        return connection.inputStream.bufferedReader().readText()
    }

    private fun stringId(activity: Activity, name: String) = activity.resources.getIdentifier(name, "string", activity.packageName)

    /**
     * Each input widget wraps an EditText with the shared id omni_account_input_widget_et, so the
     * search starts from the named widget.
     */
    private fun text(activity: Activity, widget: String) =
        find(activity, widget)!!.findViewById<EditText>(id(activity, "omni_account_input_widget_et")).text.toString()

    /** A view in the popup window shown over the screen (the remembered accounts list). */
    private fun popupItem(activity: Activity, name: String): View {
        var item: View? = null
        assertTrue(name, idleUntil {
            // Popups live in their own windows outside the activity's view tree, so every root
            // view the window manager holds is searched.
            item = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
                .firstNotNullOfOrNull { it.findViewById<View>(id(activity, name)) }
            item != null
        })
        return item!!
    }

    /**
     * Looks an id up by its name; getIdentifier gives 0 for a name that does not exist.
     */
    private fun id(activity: Activity, name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    private fun find(activity: Activity, name: String): View? = activity.findViewById(id(activity, name))

    private fun find(parent: Any, name: String): View? =
        if (parent is Activity) find(parent, name) else (parent as View).findViewById(id(game, name))

    /** Waits for the view to show, then taps it; taps closer than 300 ms apart are dropped by the SDK. */
    private fun tap(activity: Activity, name: String, within: String? = null) {
        // A lambda, so each poll repeats the lookup from the activity or the within widget and
        // picks up views created later.
        val view = { (if (within == null) activity else find(activity, within))?.let { find(it, name) } }
        assertTrue(name, idleUntil { view()?.isShown == true })
        // 320 ms is 20 ms past that window.
        Thread.sleep(320)
        view()!!.performClick()
        // Idles for 300 ms on a condition that is never true, so the work the click posted runs
        // before the next step.
        idleUntil(300) { false }
    }

    private fun type(activity: Activity, widget: String, text: String) {
        assertTrue(widget, idleUntil { find(activity, widget)?.isShown == true })
        // Sets the text directly on the inner EditText, with no key events; an empty string clears
        // the field.
        find(activity, widget)!!.findViewById<EditText>(id(activity, "omni_account_input_widget_et")).setText(text)
    }

    /** Taps the account option whose text is omni_sg_account_login_with_<plugin>_account_text. */
    private fun tapOption(activity: Activity, plugin: String, action: String = "login") {
        // For plugin "sg" and the default action the name is
        // omni_sg_account_login_with_sg_account_text; for "guest" it is
        // omni_sg_account_login_with_guest_account_text.
        val text = activity.getString(
            activity.resources.getIdentifier("omni_sg_account_${action}_with_${plugin}_account_text", "string", activity.packageName)
        )
        val itemId = id(activity, "omni_account_options_recycler_view_option_item_button")
        var button: Button? = null
        assertTrue(plugin, idleUntil {
            // Searches from the content root for the first shown RecyclerView instead of going by
            // the list's id.
            val list = activity.findViewById<View>(android.R.id.content).findRecyclerView()
            button = list?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<Button>(itemId) } }
                ?.firstOrNull { it.text == text }
            button?.isShown == true
        })
        Thread.sleep(320)
        button!!.performClick()
        idleUntil(300) { false }
    }

    private fun View.findRecyclerView(): RecyclerView? {
        // Hidden lists are skipped, and the search goes depth first in child order, so the first
        // visible list is returned.
        if (this is RecyclerView && isShown) return this
        if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findRecyclerView()?.let { return it }
        return null
    }

    /** The last dialog shown, once it is showing. */
    private fun dialog(): Dialog {
        // Waits until the latest dialog is actually showing, not just created.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Each recorded message reads "SDKManager.<name>: <payload>"; this keeps the payloads of one
     * callback, in arrival order.
     */
    private fun messages(name: String) = UnityPlayer.messages.filter { it.startsWith("SDKManager.$name: ") }
        .map { it.removePrefix("SDKManager.$name: ") }

    private fun loginCallback(): JSONObject {
        // Waits up to 8000 ms for at least one LoginCallback, then parses the newest payload; an
        // earlier message makes it return at once.
        assertTrue(idleUntil(8000) { messages("LoginCallback").isNotEmpty() })
        return JSONObject(messages("LoginCallback").last())
    }
}
