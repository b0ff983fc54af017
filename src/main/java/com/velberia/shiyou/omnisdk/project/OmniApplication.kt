package com.velberia.shiyou.omnisdk.project

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

open class OmniApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed before the SDK runs, so classes from secondary dex files can
        // be loaded.
        MultiDex.install(this)
        SdkProject.getInstance().onApplicationAttachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        SdkProject.getInstance().onApplicationCreate(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        SdkProject.getInstance().onApplicationLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is not passed on to the SDK.
        SdkProject.getInstance().onApplicationTrimMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        SdkProject.getInstance().onApplicationTerminate()
    }
}
