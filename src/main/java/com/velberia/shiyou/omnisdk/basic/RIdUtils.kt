package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.graphics.drawable.Drawable

fun String.getLayoutId(context: Context): Int {
    return RIdUtils.getLayoutId(context, this)
}

fun String.getId(context: Context): Int {
    return RIdUtils.getId(context, this)
}

fun String.getStyleId(context: Context): Int {
    return RIdUtils.getStyleId(context, this)
}

fun String.getDrawableId(context: Context): Int {
    return RIdUtils.getDrawableId(context, this)
}

fun String.getDrawable(context: Context): Drawable? {
    return RIdUtils.getDrawable(context, this)
}

fun String.getColor(context: Context): Int {
    return RIdUtils.getColor(context, this)
}

fun String.getStringId(context: Context): Int {
    return RIdUtils.getStringId(context, this)
}

fun String.getString(context: Context): String {
    return RIdUtils.getString(context, this)
}

fun String.getInt(context: Context): Int {
    return RIdUtils.getInt(context, this)
}

fun String.getAnimId(context: Context): Int {
    return RIdUtils.getAnimId(context, this)
}

fun String.getDimen(context: Context): Float {
    return RIdUtils.getDimen(context, this)
}

/**
 * 将错误码进行语言转换.
 */
fun Int.getErrorString(errorNamePrefix: String): String {
    var errorText: String = ""
    try {
        val errorId = errorNamePrefix + "_" + this
        val applicationContext = ApplicationCache.getInstance().applicationContext
        errorText = errorId.getString(applicationContext)
    } catch (e: Exception) {
        printDebugStackTrace(e)
    } catch (e: Error) {
        printDebugStackTrace(e)
    }
    return errorText
}
