package com.calranor.sdk

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.basic.RIdUtils
import com.velberia.shiyou.omnisdk.project.crash.CrashCheckUpload
import com.velberia.shiyou.omnisdk.project.crash.CrashHandler
import com.velberia.shiyou.omnisdk.project.crash.UploadActivity
import java.io.File
import java.security.Permission
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import sdkserver.SdkServer

/**
 * Crash capture from the game's start: the handler that app start installs, the crash folder its
 * collectors write, the upload screen and OmniSDK.uploadCrash.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CrashJobsTest {

    private lateinit var server: SdkServer
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Each crash gets its own subfolder under the app's external files dir, so after one crash the
     * root holds exactly one folder.
     */
    private val crashRoot get() = File(app.getExternalFilesDir(null), CrashCheckUpload.CRASH_FOLDER)

    /**
     * Each test is a fresh process: CrashHandler keeps the first context it is given, while
     * Robolectric makes a new application per test, so the singleton is cleared before the
     * (lazily created) application starts and installs a new one.
     */
    @Before
    fun start() {
        // The field is looked up by name, so renaming it in CrashHandler makes this throw
        // NoSuchFieldException in every test.
        CrashHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        startManifestProviders()
        server = SdkServer.start(SdkServer.DEFAULT_PORT, emptyList(), emptyList())
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Starts the game, lets the handler's 300 ms fast-crash window pass (a crash sooner after
     * installing is only killed) and throws on a game thread. The handler waits 20 s for its collector
     * before it starts the upload screen; the wait ends early when its thread is interrupted, which
     * is done once the report holds the stack. Returns the crash folder and the started intent.
     */
    private fun crashInTheGame(): Pair<File, Intent> {
        Robolectric.buildActivity(GameActivity::class.java).setup()
        Thread.sleep(300)
        val game = Thread { throw IllegalStateException("boom in game") }
        game.start()
        // Looked up again on each call, because the folder only appears after the crash.
        // singleOrNull gives null while there are no folders or several.
        val report = { crashRoot.listFiles()?.singleOrNull()?.let { File(it, "crash_report") } }
        var tries = 0
        // Polls at most 250 times at 20 ms, about 5 s. On timeout the loop ends without failing,
        // and report()!! or the asserts below fail instead.
        while (report()?.takeIf { it.exists() }?.readText()?.contains("IllegalStateException: boom in game") != true && tries++ < 250) Thread.sleep(20)
        game.interrupt()
        // The join is bounded so that a handler that never returns fails the test here instead of
        // hanging it.
        game.join(5000)
        assertFalse(game.isAlive)
        // nextStartedActivity consumes the intent, so a second call would not return it again.
        return report()!!.parentFile!! to shadowOf(app).nextStartedActivity
    }

    @Test
    fun crashInTheGameWritesTheFolderAndTheUsersYesUploadsIt() {
        val (folder, intent) = crashInTheGame()
        val report = File(folder, "crash_report").readText()
        assertTrue(report.contains("---------- base info ----------\n"))
        assertTrue(report.contains("message: boom in game"))
        assertEquals(UploadActivity::class.java.name, intent.component?.className)
        // Only Robolectric's record of the kill; the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        Robolectric.buildActivity(UploadActivity::class.java, intent).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // assertUploaded later finds this text in the "user_contact" field.
        dialog.findViewById<EditText>(RIdUtils.getId(app, "crash_contact"))!!.setText("player@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val result = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            RIdUtils.getString(app, "crash_upload_success"),
            result.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        assertUploaded(folder, "player@example.com")
    }

    /** The stand-in holds one zip with the crash report and the contact; the folder is gone. */
    private fun assertUploaded(folder: File, contact: String) {
        // single() also fails if the folder was sent more than once.
        val upload = server.crashUploads().single()
        assertTrue(upload.fields.getValue("user_contact").contains(contact))
        val zip = ZipInputStream(upload.files.values.single().inputStream())
        // Entries may carry a path prefix inside the zip, so only the name's ending is matched.
        assertTrue(generateSequence { zip.nextEntry }.any { it.name.endsWith("crash_report") })
        assertFalse(folder.exists())
    }

    @Test
    fun theUsersNoKeepsTheFolderAndEndsTheProcess() {
        val (folder, intent) = crashInTheGame()
        val upload = Robolectric.buildActivity(UploadActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // UploadActivity ends the process with exitProcess; a security manager turns that into an
        // exception so that the test JVM lives on.
        System.setSecurityManager(object : SecurityManager() {
            // Allows everything else, including the reset to null below, which the default check
            // would refuse.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                throw SecurityException("exit $status")
            }
        })
        val exit = try {
            runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
        } finally {
            // Restored even on failure, so later tests run without the manager.
            System.setSecurityManager(null)
        }
        assertTrue(generateSequence(exit) { it.cause }.any { it is SecurityException && it.message == "exit 0" })
        assertTrue(upload.isFinishing)
        assertTrue(File(folder, "crash_report").exists())
        assertTrue(server.crashUploads().isEmpty())
    }

    @Test
    fun uploadCrashWithTheGamesParamsUploadsTheFolder() {
        val (folder, _) = crashInTheGame()
        // 0 is the success result of uploadCrash.
        assertEquals(0, OmniSDK.instance.uploadCrash(app, mapOf("user_contact" to "player@example.com")))
        assertUploaded(folder, "player@example.com")
    }

    @Test
    fun uploadCrashPacksFilesAfterSubfoldersAndAnOversizedFile() {
        val (folder, _) = crashInTheGame()
        for (sub in listOf("logs", "shots")) File(folder, sub).apply { mkdirs() }.resolve("$sub.txt").writeText(sub)
        // A 3 MiB file, which the expected set leaves out: packing must skip it and still send the
        // files after it.
        File(folder, "big.log").writeBytes(ByteArray(3 * 1024 * 1024))
        // Computed after the extra files are written, from names only. Directory entries (ending
        // in "/") and path prefixes are dropped before comparing.
        val expected = folder.walk().filter { it.isFile && it.name != "big.log" }.map { it.name }.toSet()
        assertEquals(0, OmniSDK.instance.uploadCrash(app, mapOf("user_contact" to "player@example.com")))
        val zip = ZipInputStream(server.crashUploads().single().files.values.single().inputStream())
        val names = generateSequence { zip.nextEntry }.map { it.name }.toList()
        assertEquals(expected, names.filter { !it.endsWith("/") }.map { it.substringAfterLast("/") }.toSet())
    }
}
