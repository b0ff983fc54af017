package com.velberia.shiyou.omnisdk.basic

import android.util.Log
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * SDK logger over android.util.Log. d/i/w/e always log; the debug* variants log only when the
 * loaded config has debugMode "true", and stay silent while the config is not loaded yet.
 */
object LogUtils {

    /**
     * SDKInfo throws until loadConfig has run, so an unloaded config counts as release mode.
     */
    private val isDebug: Boolean
        get() = try {
            SDKInfo.isDebug
        } catch (e: Exception) {
            // Any exception from SDKInfo, not only the unloaded case, makes the debug* variants
            // silent.
            false
        }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun debugD(tag: String, msg: String) {
        // isDebug is read again on every call, so logging starts as soon as a debug config
        // finishes loading.
        if (isDebug) Log.d(tag, msg)
    }

    fun debugI(tag: String, msg: String) {
        if (isDebug) Log.i(tag, msg)
    }

    fun debugW(tag: String, msg: String) {
        if (isDebug) Log.w(tag, msg)
    }

    fun debugE(tag: String, msg: String) {
        if (isDebug) Log.e(tag, msg)
    }

    /**
     * Reports a caught exception with its stack trace in debug mode; it does not rethrow, so the
     * caller's fallback value still applies.
     */
    fun debugThrowSecurityException(tag: String, e: Exception) {
        if (isDebug) Log.e(tag, e.toString(), e)
    }
}
