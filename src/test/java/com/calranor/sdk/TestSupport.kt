package com.calranor.sdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import com.facebook.internal.FacebookInitProvider
import com.velberia.shiyou.omnisdk.basic.SDK_DEFAULT_SP_FILE_NAME
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the manifest's content providers (WorkManager's start-up, Facebook's initialisation), as
 * Android does when the app starts; Robolectric leaves them out.
 */
fun startManifestProviders() {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    Robolectric.setupContentProvider(FacebookInitProvider::class.java)
}

/**
 * Runs the main looper and waits, up to [timeoutMillis], until [done] holds; the SDK's network
 * calls answer on background threads and post back to the main thread.
 */
fun idleUntil(timeoutMillis: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        // Idle before checking, so replies the background threads have posted run first.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    // One last pass, so a reply posted during the final sleep still counts.
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/** The activity that [from] started last, created as Android would. */
fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
    var intent: Intent? = null
    // Reading nextStartedActivity takes the intent off the queue, so the one found is kept here.
    assertTrue(idleUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null })
    assertEquals(type.name, intent!!.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The SDK keeps its preferences and database from the first test's app: clear them as a fresh install. */
fun freshInstall() {
    SharePreferenceUtils.clear(SDK_DEFAULT_SP_FILE_NAME)
    // Blocks until the tables are cleared off the main thread, so the next test starts empty.
    runBlocking(Dispatchers.IO) { sdkDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }
}
