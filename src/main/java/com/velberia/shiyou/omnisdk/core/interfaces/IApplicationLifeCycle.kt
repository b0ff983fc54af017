/*
 * Application hooks; base may be null, and the trim hook receives no level.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Application
import android.content.Context

/**
 * Application 生命周期
 */
interface IApplicationLifeCycle {

    fun onApplicationAttachBaseContext(base: Context?)

    fun onApplicationCreate(application: Application)

    fun onApplicationLowMemory()

    fun onApplicationTrimMemory()

    fun onApplicationTerminate()
}
