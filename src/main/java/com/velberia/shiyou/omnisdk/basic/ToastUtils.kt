/*
 * Shows Android toasts for an Activity, Context or View, from a string resource or from text, at
 * short or long duration. The public showShort and showLong overloads pick Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG and hand off to one of four private showToast overloads, which differ by
 * target type and by resource versus text. View overloads pass the view's context, so they share
 * the Context path. Apart from the TAG constant the object holds no state, so calls are
 * independent and need no order.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast

object ToastUtils {
    /**
     * Prefix for the debug log lines written when a text toast is dropped.
     */
    private const val TAG = "ToastUtils# "
    /**
     * Each overload returns without showing anything when ActivityUtils.checkNotNull rejects the
     * target. The Activity overloads run on the UI thread and the Context overloads post to the
     * main looper, so callers may use them from any thread.
     */
    private fun showToast(
        activity: Activity,
        resId: Int,
        duration: Int
    ) {
        if (!ActivityUtils.checkNotNull(activity)) {
            return
        }
        activity.runOnUiThread(Runnable {
            Toast.makeText(
                activity,
                resId,
                duration
            ).show()
        })
    }

    private fun showToast(
        context: Context,
        resId: Int,
        duration: Int
    ) {
        if (!ActivityUtils.checkNotNull(context)) {
            return
        }
        // The toast is shown from the main looper, so the calling thread is neither required to
        // lack a Looper nor kept looping.
        Handler(Looper.getMainLooper()).post(Runnable {
            Toast.makeText(
                context,
                resId,
                duration
            ).show()
        })
    }

    private fun showToast(
        activity: Activity,
        message: String,
        duration: Int
    ) {
        if (!ActivityUtils.checkNotNull(activity)) {
            return
        }
        // TextUtils.isEmpty is true for null or zero length, so blank text logs and returns
        // without a toast; the resource overloads have no such check.
        if (TextUtils.isEmpty(message)) {
            LogUtils.debugD(
                TAG,
                "toast-message con't be null"
            )
            return
        }
        activity.runOnUiThread(Runnable {
            Toast.makeText(
                activity,
                message,
                duration
            ).show()
        })
    }

    private fun showToast(
        context: Context,
        message: String,
        duration: Int
    ) {
        if (!ActivityUtils.checkNotNull(context)) {
            return
        }
        if (TextUtils.isEmpty(message)) {
            LogUtils.debugD(
                TAG,
                "toast-message con't be null"
            )
            return
        }
        // Shown from the main looper, as in the resource overload.
        Handler(Looper.getMainLooper()).post(Runnable {
            Toast.makeText(
                context,
                message,
                duration
            ).show()
        })
    }

    //short
    fun showShort(
        activity: Activity,
        resId: Int
    ) {
        // Overloads are chosen by static type, so an argument typed as Activity reaches the
        // runOnUiThread path, while the same object typed as Context would go to the main-looper
        // path.
        showToast(
            activity,
            resId,
            Toast.LENGTH_SHORT
        )
    }

    fun showShort(
        activity: Activity,
        message: String
    ) {
        showToast(
            activity,
            message,
            Toast.LENGTH_SHORT
        )
    }

    fun showShort(
        context: Context,
        resId: Int
    ) {
        showToast(
            context,
            resId,
            Toast.LENGTH_SHORT
        )
    }

    fun showShort(
        context: Context,
        message: String
    ) {
        showToast(
            context,
            message,
            Toast.LENGTH_SHORT
        )
    }

    fun showShort(
        view: View,
        resId: Int
    ) {
        // view.context is typed as Context, so both View overloads always take the main-looper
        // path, even when the view belongs to an Activity.
        showToast(
            view.context,
            resId,
            Toast.LENGTH_SHORT
        )
    }

    fun showShort(
        view: View,
        message: String
    ) {
        showToast(
            view.context,
            message,
            Toast.LENGTH_SHORT
        )
    }

    //long
    fun showLong(
        activity: Activity,
        resId: Int
    ) {
        // Each showLong overload matches its showShort counterpart and differs only in passing
        // Toast.LENGTH_LONG.
        showToast(
            activity,
            resId,
            Toast.LENGTH_LONG
        )
    }

    fun showLong(
        activity: Activity,
        message: String
    ) {
        showToast(
            activity,
            message,
            Toast.LENGTH_LONG
        )
    }

    fun showLong(
        context: Context,
        resId: Int
    ) {
        showToast(
            context,
            resId,
            Toast.LENGTH_LONG
        )
    }

    fun showLong(
        context: Context,
        message: String
    ) {
        showToast(
            context,
            message,
            Toast.LENGTH_LONG
        )
    }

    fun showLong(
        view: View,
        resId: Int
    ) {
        showToast(
            view.context,
            resId,
            Toast.LENGTH_LONG
        )
    }

    fun showLong(
        view: View,
        message: String
    ) {
        showToast(
            view.context,
            message,
            Toast.LENGTH_LONG
        )
    }

}
