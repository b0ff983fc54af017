/*
 * Resolves Android resources from string names at run time: the String extensions and
 * getStringByName forward to RIdUtils, which turns a name and a type into an id through
 * Resources.getIdentifier and then, for the value getters, reads the value with that id.
 * getErrorString builds on this to turn a numeric code into a localized message, using the
 * application context held by ApplicationCache.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * The receiver is the resource name, not its text; each extension passes it straight to the
 * matching RIdUtils method.
 */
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

/**
 * Without this JVM name, this function and the String.getString extension would both compile to a
 * static getString(String, Context) in the same class and clash.
 */
@JvmName("getStringByName")
fun getString(name: String, context: Context): String = name.getString(context)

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
    // Stays empty when lookup fails, so callers get an empty string rather than an exception.
    var errorText: String = ""
    try {
        // Builds a string resource name from prefix and code, e.g. prefix "error" and code 1001
        // give "error_1001".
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

/**
 * Looks resources up by name in the application's own package (context.packageName), so SDK code
 * needs no generated R class. An unknown name gives id 0, and the value getters then throw
 * Resources.NotFoundException.
 */
object RIdUtils {

    fun getIdentifier(context: Context, name: String, type: String): Int {
        // Nothing is cached, so each call repeats the name search.
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    fun getLayoutId(context: Context, name: String): Int = getIdentifier(context, name, "layout")

    fun getId(context: Context, name: String): Int = getIdentifier(context, name, "id")

    fun getStyleId(context: Context, name: String): Int = getIdentifier(context, name, "style")

    fun getDrawableId(context: Context, name: String): Int = getIdentifier(context, name, "drawable")

    fun getStringId(context: Context, name: String): Int = getIdentifier(context, name, "string")

    fun getAnimId(context: Context, name: String): Int = getIdentifier(context, name, "anim")

    fun getNavigationId(context: Context, name: String): Int = getIdentifier(context, name, "navigation")

    fun getDrawable(context: Context, name: String): Drawable? {
        return ContextCompat.getDrawable(context, getDrawableId(context, name))
    }

    fun getColor(context: Context, name: String): Int {
        return ContextCompat.getColor(context, getIdentifier(context, name, "color"))
    }

    fun getString(context: Context, name: String): String {
        return context.getString(getStringId(context, name))
    }

    fun getInt(context: Context, name: String): Int {
        return context.resources.getInteger(getIdentifier(context, name, "integer"))
    }

    /**
     * getDimension returns pixels scaled by the display density, e.g. an 8dp dimen on a
     * density-2.0 screen gives 16.0f.
     */
    fun getDimen(context: Context, name: String): Float {
        return context.resources.getDimension(getIdentifier(context, name, "dimen"))
    }
}
