/*
 * Application subclass that forwards each lifecycle callback to SdkProject.instance after calling
 * the superclass.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

open class OmniApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed before the SDK hook, so classes in secondary dex files can load
        // during it.
        MultiDex.install(this)
        SdkProject.instance.onApplicationAttachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        SdkProject.instance.onApplicationCreate(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        SdkProject.instance.onApplicationLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is not passed on.
        SdkProject.instance.onApplicationTrimMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        SdkProject.instance.onApplicationTerminate()
    }
}
