package com.calranor.sdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.unity3d.player.UnityPlayer
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

/** Facebook and Google: third-party login, bind, switch, logout, share, social info, friends, invite. */
@RunWith(RobolectricTestRunner::class)
class SocialPluginsTest {

    private lateinit var server: SdkServer

    @Before
    fun start() {
        startManifestProviders()
        server = SdkServer.start(SdkServer.DEFAULT_PORT, listOf("SG"), emptyList())
    }

    @After
    fun stop() = server.stop()

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun tap(activity: Activity, text: String) {
        assertTrue(text, idleUntil { findText(activity.window.decorView, text)?.isShown == true })
        findText(activity.window.decorView, text)!!.performClick()
    }

    /** The account screen that the game's call opened. */
    private fun accountScreen(game: Activity): Activity {
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(OmniAccountMainActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(OmniAccountMainActivity::class.java, intent).setup().get()
    }

    private fun unityMessages() = UnityPlayer.messages.toList()

    @Test
    fun googleLoginFromTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        SDKManager.login()
        val screen = accountScreen(game)
        tap(screen, "Log in with Google")
        val signIn = shadowOf(screen).nextStartedActivityForResult
        println("SIGNIN " + signIn.intent + " " + signIn.requestCode)
        // cancel
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        idleUntil(1000) { false }
        println("TOAST " + ShadowToast.getTextOfLatestToast())
        tap(screen, "Log in with Google")
        val signIn2 = shadowOf(screen).nextStartedActivityForResult
        val account = GoogleSignInAccount.zab("""{"id":"g-100","displayName":"Gina","tokenId":"id-token","expirationTime":9999999999,"obfuscatedIdentifier":"o","grantedScopes":[]}""")
        shadowOf(screen).receiveResult(signIn2.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        idleUntil { unityMessages().any { it.contains("LoginCallback") } }
        println("UNITY " + unityMessages())
    }

    @Test
    fun facebookLoginFromTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        SDKManager.login()
        val screen = accountScreen(game)
        tap(screen, "Log in with Facebook")
        val fb = shadowOf(screen).nextStartedActivityForResult
        println("FB " + fb?.intent + " " + fb?.requestCode + " " + fb?.intent?.extras?.keySet())
        shadowOf(screen).receiveResult(fb.intent, Activity.RESULT_CANCELED, null)
        idleUntil(1000) { false }
        println("TOAST " + ShadowToast.getTextOfLatestToast())
    }
}
