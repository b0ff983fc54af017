/*
 * Writes the base-info section of a crash report. init keeps the context. runCollector then prints
 * a header, the current time formatted by TimeUtils, the SDK version, the package name with its
 * version name and code, the device maker and model, the Android release and API level, and the
 * process id. It writes one line for each of these to the writer it shares with the other
 * collectors.
 */
package com.velberia.shiyou.omnisdk.project.crash.collector

import android.content.Context
import android.os.Build
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION

/**
 * Writes the time of the crash, the SDK and app versions and the device and system it ran on.
 */
class BaseInfoCollector : ICrashCollector() {

    /**
     * Only init sets this, and runCollector reads it, so runCollector throws if init has not been
     * called first.
     */
    private lateinit var mContext: Context

    override fun init(context: Context) {
        mContext = context
    }

    override fun runCollector(thread: Thread, exception: Any, printWriter: FilePrintWriter) {
        val packageName = mContext.packageName
        printWriter.println("---------- base info ----------")
        printWriter.println("time: ${TimeUtils.getTimeFormat(System.currentTimeMillis())}")
        printWriter.println("sdk version: $SDK_VERSION")
        printWriter.println("package: $packageName")
        printWriter.println(
            "app version: ${AppUtils.getAppVersionName(mContext, packageName)}" +
                    " (${AppUtils.getAppVersionCode(mContext, packageName)})"
        )
        printWriter.println("device: ${Build.MANUFACTURER} ${Build.MODEL}")
        printWriter.println("android: ${Build.VERSION.RELEASE} (api ${Build.VERSION.SDK_INT})")
        printWriter.println("pid: ${android.os.Process.myPid()}")
    }
}
