/*
 * Extension functions let any String show itself as a toast, as in "Saved".showShortToast(view).
 * Each one forwards the receiver as the message to the matching ToastUtils overload. The JvmName
 * makes them static methods of ToastUtilsKt for Java callers.
 */
@file:JvmName("ToastUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * An empty receiver shows nothing, because ToastUtils drops empty text after logging.
 */
fun String.showShortToast(activity: Activity) {
    ToastUtils.showShort(
        activity, this
    )
}

/**
 * Goes through the Context path, which posts the toast to the main looper.
 */
fun String.showShortToast(context: Context) {
    ToastUtils.showShort(
        context, this
    )
}

fun String.showShortToast(view: View) {
    ToastUtils.showShort(
        view, this
    )
}

fun String.showLongToast(activity: Activity) {
    ToastUtils.showLong(
        activity, this
    )
}

fun String.showLongToast(context: Context) {
    ToastUtils.showLong(
        context, this
    )
}

fun String.showLongToast(view: View) {
    ToastUtils.showLong(
        view, this
    )
}
