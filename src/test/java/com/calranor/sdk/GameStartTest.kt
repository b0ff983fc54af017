/*
 * Checks what application start and GameActivity's lifecycle leave behind: the loaded config,
 * plugins and channel, the crash handler, the stored SDK version, the pay trade worker, the
 * server's country codes, and the device id. Providers are started before each test. The server
 * field holds an SdkServer only in the test that needs server data, and it is stopped afterwards.
 */
package com.calranor.sdk

import android.Manifest
import android.content.Context
import android.os.Environment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.Gson
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getCountryCodeList
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.channel.website.OmniChannel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.crash.CrashHandler
import com.velberia.shiyou.omnisdk.project.getLastVersion
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import sdkserver.SdkServer

/** App start and the game activity's lifecycle, through the real application and game activity. */
@RunWith(RobolectricTestRunner::class)
class GameStartTest {

    /**
     * Null unless a test starts the server.
     */
    private var server: SdkServer? = null

    @Before
    fun startProviders() = startManifestProviders()

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun appStartLoadsConfigPluginsAndChannel() {
        // The application built from the manifest is the SDK's own application class.
        assertTrue(RuntimeEnvironment.getApplication() is OmniSDKApplication)
        assertEquals("10001", SDKInfo.omniAppId)
        // Four plugins are registered, and only two of them are account plugins.
        assertEquals(setOf("account", "googlepay", "facebook", "google"), PluginManager.instance.getAllPlugin().keys)
        assertEquals(setOf("facebook", "google"), PluginManager.instance.getAccountPlugins().keys)
        assertTrue(ChannelManager.instance.getChannel() is OmniChannel)
        // Start installs the crash handler as the default uncaught exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
    }

    @Test
    fun configKeysLeftOutKeepTheirDefaults() {
        // JSON with a single key, so the asserts pin the values that omitted fields take: "true"
        // and "1".
        val config = Gson().fromJson("{\"SgAppId\":\"10001\"}", SDKConfigInfo::class.java)
        assertEquals("true", config.omniRequestPermission)
        assertEquals("1", config.omniOrientation)
    }

    @Test
    fun gameActivityLifecycleRunsTheSdkWork() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        // setup() stores the current SDK version as the last version.
        assertEquals("1.0.5.2352", SharePreferenceUtils.getLastVersion())
        val workManager = WorkManager.getInstance(controller.get())
        // single() also checks that exactly one work entry exists under this unique name.
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("OmniPayTradeWorker").get().single().state)
        // Taking the activity down cancels the same unique work.
        controller.pause().stop().destroy()
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("OmniPayTradeWorker").get().single().state)
    }

    @Test
    fun gameStartStoresTheServersCountryCodes() {
        // The server answers with the country codes SG and MY and no products.
        server = SdkServer.start(SdkServer.DEFAULT_PORT, listOf("SG", "MY"), emptyList())
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The list is written asynchronously. The wait's result is not asserted, because the
        // assert below fails on its own if nothing arrived.
        idleUntil { SharePreferenceUtils.getCountryCodeList().isNotEmpty() }
        // Stored as a JSON array string.
        assertEquals("[\"SG\",\"MY\"]", SharePreferenceUtils.getCountryCodeList())
    }

    @Test
    fun theDeviceIdComesFromTheAppsOwnLegacyDataAndIsKeptOnTheNextStart() {
        freshInstall()
        val app = RuntimeEnvironment.getApplication()
        // An earlier version left its device id in its own preferences and in the shared file on
        // external storage, where another game on the device wrote its own id since.
        app.getSharedPreferences("com.sgsdk.client.sdkxs.acc2", Context.MODE_PRIVATE).edit().putString("android_id", "own-device-id").commit()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        File(Environment.getExternalStorageDirectory(), "com.sgsdk.client.sdkxs").apply { mkdirs() }
            .resolve("acc").writeText("android_id;other-game-device-id|")

        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The id from the app's own preferences wins over the shared file's.
        assertEquals("own-device-id", SharePreferenceUtils.getDeviceId())
        // The next start finds the id stored and keeps it.
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The second start must not replace the stored id within 1000 ms.
        assertFalse(idleUntil(1000) { SharePreferenceUtils.getDeviceId() != "own-device-id" })
    }
}
