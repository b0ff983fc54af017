/*
 * Guards Activity launches. Each start method first checks its target with checkNotNull, then
 * launches inside a try, so any exception goes to LogUtils instead of propagating to the caller.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * @brief Activity接口相关的工具扩展
 */
object ActivityUtils {
    private const val TAG = "ActivityUtils# "

    const val LOG_CONTEXT_NULL = "context can't be null."

    /**
     * With DEBUG_MODE on, a null context throws unless noDebug is true. Otherwise the result is
     * simply whether the context is non-null.
     */
    fun checkNotNull(context: Context?, noDebug: Boolean = false): Boolean {
        if (!noDebug) {
            if (DEBUG_MODE && context == null) {
                throw IllegalArgumentException("$TAG.checkNotNull: context can't be null")
            }
        }

        return context != null
    }

    fun checkNotNull(activity: Activity?): Boolean {
        if (DEBUG_MODE && activity == null) {
            throw IllegalArgumentException("$TAG.checkNotNull: activity can't be null")
        }

        // True only for a non-null activity that is not finishing, so launches from a closing
        // activity are skipped.
        return activity?.isFinishing == false
    }

    fun startActivity(activity: Activity, intent: Intent) {
        if (checkNotNull(activity)) {
            try {
                activity.startActivity(intent)
            } catch (securityException: Exception) {
                LogUtils.debugThrowSecurityException(TAG, securityException)
            }
        }
    }

    fun startActivity(context: Context, intent: Intent) {
        if (checkNotNull(context)) {
            try {
                // Starting an activity from a non-Activity context needs a new task. The flag is
                // added to the caller's own Intent object.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (securityException: Exception) {
                LogUtils.debugThrowSecurityException(TAG, securityException)
            }
        }
    }

    fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int) {
        if (checkNotNull(activity)) {
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (securityException: Exception) {
                LogUtils.debugThrowSecurityException(TAG, securityException)
            }
        }
    }
}
