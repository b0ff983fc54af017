package com.calranor.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.unity3d.player.UnityPlayer
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.ShareImageType
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer
import org.json.JSONObject
import java.io.File

/** Facebook and Google: third-party login, bind, switch, logout, share, social info, friends, invite. */
@RunWith(RobolectricTestRunner::class)
class SocialPluginsTest {

    /**
     * A fresh in-memory server for each test, so accounts and tokens from one test never reach the
     * next.
     */
    private lateinit var server: SdkServer

    @Before
    fun start() {
        // The providers must run before anything touches Facebook or WorkManager, because they
        // initialise those libraries.
        startManifestProviders()
        // Android grants the manifest's normal permissions at install; Facebook's dialogs check INTERNET.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        // Unity's messages and Facebook's session are process-wide; each test starts without them.
        UnityPlayer.messages.clear()
        // With no current token, a Facebook step starts from a signed-out session and must go
        // through the login screen that facebookAnswers answers.
        AccessToken.setCurrentAccessToken(null)
        // The fixed port is used rather than 0, and stop() frees it after each test for the next
        // one. "SG" is the only country code that /function/channelParams returns, and no products
        // are known.
        server = SdkServer.start(SdkServer.DEFAULT_PORT, listOf("SG"), emptyList())
    }

    @After
    fun stop() = server.stop()

    /**
     * Searches depth-first and returns the first TextView (buttons included) whose whole text
     * equals the given text exactly, or null when none does.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        // Children are tried in index order, so when two views carry the same text the earlier one
        // wins.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun tap(activity: Activity, text: String) {
        // Fails with the missing text as the message when the view is not shown within idleUntil's
        // five seconds. The view is looked up again below because the hierarchy may change while
        // waiting.
        assertTrue(text, idleUntil { findText(activity.window.decorView, text)?.isShown == true })
        Thread.sleep(310) // the account screens drop a click that follows the last one within 300 ms
        findText(activity.window.decorView, text)!!.performClick()
    }

    /** The account screen that the game's call opened. */
    private fun unityMessages() = UnityPlayer.messages.toList()

    /**
     * Unity lines have the form "object.method: message", so this keeps only the login answers,
     * oldest first.
     */
    private fun loginCallbacks() = unityMessages().filter { it.startsWith("SDKManager.LoginCallback") }

    /** Google's sign-in screen answers [host] with [account] (or, without one, the [status]). */
    private fun googleAnswers(host: Activity, account: GoogleSignInAccount?, status: Int = GoogleSignInStatusCodes.SUCCESS) {
        // Takes the next recorded start-for-result from Robolectric's record, so each call answers
        // one sign-in request; a second call with no new tap has nothing to answer.
        val signIn = shadowOf(host).nextStartedActivityForResult
        // A null account goes back as RESULT_CANCELED, and the status then decides the outcome:
        // SIGN_IN_CANCELLED and DEVELOPER_ERROR give different toasts on the login screen.
        val data = Intent().putExtra("googleSignInStatus", Status(status)).putExtra("googleSignInAccount", account)
        shadowOf(host).receiveResult(signIn.intent, if (account != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
    }

    private fun googleAccount(id: String, name: String) = GoogleSignInAccount.zab(
        """{"id":"$id","displayName":"$name","tokenId":"id-token-$id","expirationTime":9999999999,"obfuscatedIdentifier":"$id","grantedScopes":[]}""")

    /** Facebook's login screen answers [host]: signed in with [permissions], or cancelled. */
    private fun facebookAnswers(host: Activity, signedIn: Boolean, permissions: List<String> = listOf("public_profile")) {
        val started = shadowOf(host).nextStartedActivityForResult
        if (!signedIn) {
            // A cancelled Facebook login carries no data at all.
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            return
        }
        // The result below echoes the request that the login screen put in its intent, so it
        // answers that very request.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")
        // The token uses the configured Facebook application id so that it matches the running
        // app; the permissions come from the caller.
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user", permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // The result object is created through its CREATOR found by reflection, so its fields must
        // be written in the order that creator reads them back.
        val parcel = Parcel.obtain().apply {
            writeString("SUCCESS"); writeParcelable(token, 0); writeString(null); writeString(null)
            // setDataPosition(0) rewinds the parcel; without it, createFromParcel would read from
            // the end of what was just written.
            writeParcelable(request, 0); writeInt(-1); writeInt(-1); setDataPosition(0)
        }
        val creator = Class.forName("com.facebook.login.LoginClient\$Result").getField("CREATOR").get(null) as Parcelable.Creator<*>
        val result = creator.createFromParcel(parcel) as Parcelable
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    /**
     * One recorder for both callback kinds. Success is recorded as "success" or "success <json>",
     * and failure as "<code> <message>", so tests can compare whole lists of strings.
     */
    private class Results : ResultCallback, ResponseCallback {
        val answers = mutableListOf<String>()
        override fun onSuccess(resultJson: String) { answers += "success $resultJson" }
        override fun onSuccess() { answers += "success" }
        override fun onFailure(responseCode: Pair<Int, String>) { answers += "${responseCode.first} ${responseCode.second}" }
    }

    /** The fields of the [index]th LoginCallback that Unity received. */
    private fun loginCallback(index: Int): JSONObject {
        // Waits until at least index + 1 login callbacks have arrived; for example, index 1 needs
        // the guest login and the bind.
        assertTrue(idleUntil { loginCallbacks().size > index })
        // Takes everything after the first ": ", which follows the method name.
        // "SDKManager.LoginCallback: {...}" therefore yields just the JSON.
        return JSONObject(loginCallbacks()[index].substringAfter(": "))
    }

    private fun toastAfter(action: () -> Unit): String? {
        // The reset makes sure a toast left over from an earlier step is not read as this action's
        // result.
        ShadowToast.reset()
        action()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // Null when no toast appeared within the timeout, which makes the caller's assertEquals
        // fail.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun googleLoginFromTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        SDKManager.login()
        // startedBy checks that the SDK opened the account screen, then builds it from the very
        // intent the SDK sent.
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tap(screen, "Log in with Google")
        // Each failed sign-in leaves the screen open, so the same button is tapped again for the
        // next answer.
        assertEquals("Cancelled", toastAfter { googleAnswers(screen, null, GoogleSignInStatusCodes.SIGN_IN_CANCELLED) })
        tap(screen, "Log in with Google")
        assertEquals("Google sign-in is not configured correctly",
            toastAfter { googleAnswers(screen, null, GoogleSignInStatusCodes.DEVELOPER_ERROR) })
        tap(screen, "Log in with Google")
        googleAnswers(screen, googleAccount("g-100", "Gina"))
        val user = loginCallback(0)
        assertEquals("Gina", user.getString("cuname"))
        assertEquals("4.0", user.getString("accountType"))
    }

    @Test
    fun facebookLoginFromTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tap(screen, "Log in with Facebook")
        assertEquals("Cancelled", toastAfter { facebookAnswers(screen, false) })
        // Signed in, the plugin asks Graph for the user, which cannot be reached here.
        tap(screen, "Log in with Facebook")
        assertEquals("Could not get the Facebook user", toastAfter { facebookAnswers(screen, true) })
        // A failed Graph lookup must not report a login to the game.
        assertTrue(loginCallbacks().isEmpty())
    }

    @Test
    fun bindGoogleToTheGuestAccount() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        SDKManager.login()
        val login = startedBy(game, OmniAccountMainActivity::class.java)
        // The guest path takes two taps, and its login answer becomes callback 0.
        tap(login, "Play as guest")
        tap(login, "Continue as guest")
        val guest = loginCallback(0)
        SDKManager.bindAccount()
        val bind = startedBy(game, OmniAccountMainActivity::class.java)
        tap(bind, "Link Google")
        googleAnswers(bind, googleAccount("g-200", "Bob"))
        // Index 1, because the guest login already produced callback 0; binding reports the
        // account again.
        val bound = loginCallback(1)
        // Binding keeps the guest's cuid, so the Google identity is attached to the existing
        // account instead of creating a new one.
        assertEquals(guest.getString("cuid"), bound.getString("cuid"))
        assertEquals("4.0", bound.getString("accountType"))
    }

    @Test
    fun switchToGoogle() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Switching opens the same account screen even when nobody has logged in first.
        SDKManager.switchAccount()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tap(screen, "Log in with Google")
        googleAnswers(screen, googleAccount("g-300", "Sam"))
        assertEquals("Sam", loginCallback(0).getString("cuname"))
    }

    @Test
    fun logoutReachesEveryAccountPlugin() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        SDKManager.login()
        val screen = startedBy(game, OmniAccountMainActivity::class.java)
        tap(screen, "Log in with Google")
        googleAnswers(screen, googleAccount("g-400", "Lou"))
        loginCallback(0)
        // A Facebook session as a Facebook sign-in leaves it.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
            null, null, null, null, null, null, null))
        // The player signed in with Google, so a cleared Facebook token shows that logout also
        // reached the Facebook plugin.
        SDKManager.logout()
        // The logout answer carries an empty message, so the whole line ends right after ": ".
        assertTrue(idleUntil { unityMessages().contains("SDKManager.LogoutCallback: ") })
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun facebookShare() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val link = Results()
        // A ShareParam with a link and no image type goes out as a link share.
        OmniSDK.instance.share(game, "facebook", ShareParam("Title", "Text", "https://example.com/game"), link)
        // Waits for the SDK to start Facebook's share dialog before answering it.
        assertTrue(idleUntil { shadowOf(game).peekNextStartedActivityForResult() != null })
        val dialog = shadowOf(game).nextStartedActivityForResult
        // The link share is expected to use the dialog's "feed" action.
        assertEquals("feed", dialog.intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"))
        // Facebook's share dialog answers that the post was made.
        val posted = NativeProtocol.createProtocolResultIntent(dialog.intent, Bundle().apply { putString("postId", "p-1") }, null)
        shadowOf(game).receiveResult(dialog.intent, Activity.RESULT_OK, posted)
        assertTrue(idleUntil { link.answers.isNotEmpty() })
        // distinct() lets the check pass whether the success arrived once or several times.
        assertEquals(listOf("success"), link.answers.distinct())

        // Photos need the Facebook app, which this device does not have.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only the file's existence matters here, so ten zero bytes are enough.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply { writeBytes(ByteArray(10)) }
        // Local, screenshot and network images are each expected to fail with the same answer; the
        // screenshot case needs no path.
        for ((type, uri) in listOf(ShareImageType.LOCAL to file.path, ShareImageType.SCREENSHOT to "",
                ShareImageType.NETWORK to "https://example.com/p.png")) {
            val photo = Results()
            OmniSDK.instance.share(game, "facebook", ShareParam("Title", "Text", type, uri), photo)
            assertTrue(idleUntil { photo.answers.isNotEmpty() })
            assertEquals(listOf("300312 The Facebook SDK failed to share"), photo.answers)
        }
    }

    @Test
    fun facebookSocialInfoFriendsAndInvite() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val social = Results()
        OmniSDK.instance.getSocialInfo(game, "facebook", social)
        // Asking for social info while signed out makes the SDK open Facebook's login screen on
        // the game activity, which is cancelled here.
        facebookAnswers(game, false)
        assertTrue(idleUntil { social.answers.isNotEmpty() })
        assertEquals(listOf("300321 Getting the social info was cancelled"), social.answers.distinct())

        // Signed in, the friend list and the invite ask Graph, which cannot be reached here.
        val friends = Results()
        OmniSDK.instance.getFriendInfo(game, "facebook", friends)
        // This login succeeds, so the failure comes from the friend lookup itself.
        facebookAnswers(game, true)
        assertTrue(idleUntil { friends.answers.isNotEmpty() })
        assertEquals(listOf("300330 Could not get the friend list"), friends.answers.distinct())

        val invite = Results()
        // The invite takes its parameters as a JSON string, and no login screen is answered before
        // waiting.
        OmniSDK.instance.invite(game, "facebook", """{"message":"Join me","channelName":"website"}""", invite)
        assertTrue(idleUntil { invite.answers.isNotEmpty() })
        assertEquals(listOf("300340 The invitation failed"), invite.answers)
    }

    /** A channel that signed its player in to its own SDK when it was set up and answers social info for them. */
    private class SignedInChannel(private val player: String) : Channel() {
        /**
         * isSupported answers false for every function, and isMethodSupported answers true only
         * for getSocialInfo.
         */
        override fun isSupported(functionName: String) = false
        override fun isMethodSupported(methodName: String) = methodName == "getSocialInfo"
        /**
         * Answers at once on the calling thread, which is why the test checks its result without
         * idleUntil.
         */
        fun getSocialInfo(activity: Activity, callback: com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback) =
            callback.onSuccess("""{"name":"$player"}""")
    }

    @Test
    fun socialInfoForAPlatformWithoutPluginComesFromTheChannelInUse() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // ChannelManager's private channel field is swapped by reflection, and the channel in use
        // is kept so that it can be put back.
        val field = ChannelManager::class.java.getDeclaredField("channel").apply { isAccessible = true }
        val started = field.get(ChannelManager.instance)
        field.set(ChannelManager.instance, SignedInChannel("Ann"))
        try {
            val social = Results()
            // "store" has no social plugin, so the call falls through to the channel installed
            // above.
            OmniSDK.instance.getSocialInfo(game, "store", social)
            assertEquals(listOf("""success {"name":"Ann"}"""), social.answers)
        } finally {
            // Restored in finally, because ChannelManager.instance is shared by later tests in the
            // same process even when this one fails.
            field.set(ChannelManager.instance, started)
        }
    }
}
