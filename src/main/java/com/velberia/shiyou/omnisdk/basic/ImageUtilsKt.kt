/*
 * Kotlin extension wrappers that forward File, String, Bitmap and Activity receivers to
 * ImageUtils, plus Uri conversions built on android.net.Uri and java.io.File. Activity.screenshot
 * takes only the first value the screenshot Flow emits.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File

import kotlinx.coroutines.flow.first

fun File.toBitmap() : Bitmap? {
    return ImageUtils.toBitmap(this)
}

fun File.toUri(): Uri = Uri.fromFile(this)


fun String.toBitmapByLocal(): Bitmap? {
    return ImageUtils.toBitmapByLocal(this)
}

suspend fun String.toBitmap(): Bitmap? {
    return ImageUtils.toBitmap(this)
}

fun String.toUri(): Uri = Uri.parse(this)

fun Uri.toFile(): File {
    // Only file-scheme URIs pass. A content URI fails require with an IllegalArgumentException.
    require(this.scheme == ContentResolver.SCHEME_FILE) {
        "Uri lacks 'file' scheme: $this"
    }
    val path = requireNotNull(this.path) {
        "Uri path is null: $this"
    }
    return File(path)
}

fun Bitmap.toUri(
    context: Context,
    title: String =  System.currentTimeMillis().toString()
): Uri? {
    return ImageUtils.toUri(context, this, title)
}

/**
 * screenshot
 */
suspend fun Activity.screenshot() : Bitmap? {
    // first() cancels the flow after the first value, which runs its awaitClose block. The capture
    // uses the default ARGB_8888 config.
    return ImageUtils.screenshot(this)
        .first()
}
