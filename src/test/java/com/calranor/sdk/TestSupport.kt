package com.calranor.sdk

import android.os.Looper
import androidx.startup.InitializationProvider
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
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
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}
