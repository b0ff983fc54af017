package com.calranor.sdk

import androidx.startup.InitializationProvider
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric

/**
 * Starts the manifest's content providers (WorkManager's start-up, Facebook's initialisation), as
 * Android does when the app starts; Robolectric leaves them out.
 */
fun startManifestProviders() {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    Robolectric.setupContentProvider(FacebookInitProvider::class.java)
}
