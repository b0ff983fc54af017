/*
 * Decodes image files and URLs into Bitmaps, captures the current activity window as a Bitmap, and
 * saves a Bitmap into the shared MediaStore image collection as a PNG. Local decoding reads the
 * file through an Okio buffered source into BitmapFactory, while URL loading hands off to
 * HttpClient's fetchImage. Screenshot capture is exposed as a callback-based Flow: on API 26 and
 * above it uses PixelCopy with a main-looper callback, and below that it uses the decor view's
 * drawing cache. Most failures are logged and come back as null.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.format.DateUtils
import android.view.PixelCopy
import android.view.Window

import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.fetchImage

import java.io.File
import java.io.IOException

import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import okio.BufferedSource
import okio.buffer
import okio.source

object ImageUtils {

    private const val TAG = "ImageUtils# "

    /**
     * toBitmapByLocal
     */
    fun toBitmapByLocal(imagePath: String): Bitmap? {
        // Hands off to the File overload, so path-based calls go through the same validity check
        // and decoding.
        return toBitmap(File(imagePath))
    }


    /**
     * toBitmap
     */
    fun toBitmap(imageFile: File): Bitmap? {
        // Files that fail FileUtils.isFileValid return null before any stream is opened.
        if (!FileUtils.isFileValid(imageFile)) {
            LogUtils.debugD(TAG, FileUtils.LOG_FILE_NO_VALID)
            return null
        }
        var bufferedSource: BufferedSource? = null
        return try {
            bufferedSource = imageFile.source().buffer()
            // decodeStream gives null when the bytes are not a decodable image, and that null is
            // returned as is.
            val bitmap = BitmapFactory.decodeStream(bufferedSource.inputStream())
            // The source is closed after decoding and before the bitmap is returned.
            FileUtils.close(bufferedSource)
            bitmap
        } catch (e: IOException) {
            LogUtils.debugD(TAG, "$e")
            null
        } catch (e: Exception) {
            LogUtils.debugD(TAG, "$e")
            null
        }
    }

    /**
     * Suspends while the network fetch runs. Null and error handling come from fetchImage.
     */
    suspend fun toBitmap(imageUrl: String): Bitmap? {
        return HttpClient().fetchImage(imageUrl)
    }

    /**
     * screenshot
     */
    fun screenshot(activity: Activity, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Flow<Bitmap?> =
        callbackFlow {

            // When the activity fails this check, null is sent as a value, so a caller using
            // first() receives null.
            if (ActivityUtils.checkNotNull(activity).not()) {
                trySend(null)
            }

            // Create a bitmap with the same size as the screen
            val window = activity.window
            val view = window.decorView
            // The capture area starts at the view origin and spans the full decor view, including
            // any system bar area it draws.
            val bounds = Rect(
                0,
                0,
                view.width,
                view.height
            )

            // PixelCopy from a Window needs API 26, so older devices take the drawing-cache route.
            if (PlatformUtils.is26OrHigher()) {
                val bitmap: Bitmap = Bitmap.createBitmap(
                    bounds.width(),
                    bounds.height(),
                    config
                )

                LogUtils.debugD(TAG, "screenshot PixelCopy bitmap $bitmap")
                // The copy is asynchronous. Its result arrives later on the main looper, which is
                // why the flow stays open through awaitClose.
                PixelCopy.request(
                    window,
                    bounds,
                    bitmap,
                    { copyResult ->
                        val isSuccess = copyResult == PixelCopy.SUCCESS
                        LogUtils.debugD(TAG, "screenshot PixelCopy copyResult isSuccess $isSuccess")
                        if (isSuccess) {
                            // trySend does not suspend, which is needed because this runs inside a
                            // plain callback.
                            trySend(bitmap)
                        } else {
                            LogUtils.debugD(TAG, "screenshot PixelCopy copyResult onFailure $copyResult")
                            trySend(null)
                        }
                    },
                    Handler(Looper.getMainLooper())
                )
            } else {
                // Calls the private synchronous overload, which returns its result directly.
                val bitmap: Bitmap? = screenshot(activity)
                if (bitmap == null) {
                    trySend(null)
                } else {
                    trySend(bitmap)
                }
            }
            // Keeps the producer suspended until the collector stops, for example after first()
            // takes one value. The block then logs and cancels the producer scope.
            awaitClose {
                LogUtils.debugD(TAG, "wait screenshot")
                cancel("screenshot fail")
            }
        }

    /**
     * low version compat
     */
    private fun screenshot(activity: Activity): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            //获取屏幕
            val window: Window = activity.window
            val decorView = window.decorView
            // The drawing cache must be enabled and built before drawingCache returns rendered
            // content. If the cache is null, the method returns null right away.
            decorView.isDrawingCacheEnabled = true
            decorView.buildDrawingCache()
            val cacheBitmap = decorView.drawingCache ?: return null
            //获取状态栏高度
            val frame = Rect()
            // The top of the visible frame is used as the status bar height to crop from.
            decorView.getWindowVisibleDisplayFrame(frame)

            //获取屏幕的宽和高
            val display = activity.windowManager.defaultDisplay
            val w = display.width
            // Example: with a display height of 2000 and frame.top of 60, the crop starts at row
            // 60 and is 1940 rows high.
            val h = display.height - frame.top

            //去掉状态栏
            bitmap = Bitmap.createBitmap(cacheBitmap, 0, frame.top, w, h)
            val isReady = bitmap != null
            LogUtils.debugD(TAG, "screenshot bitmap isNull ${!isReady}")
            //销毁缓存信息
            decorView.isDrawingCacheEnabled = false
            decorView.destroyDrawingCache()
        } catch (e: Exception) {
            // Exceptions are logged, and the method returns whatever bitmap was assigned, which is
            // null if the failure came before the crop.
            LogUtils.debugD(TAG, "$e")
        }
        return bitmap
    }

    fun toUri(
        context: Context,
        bitmap: Bitmap,
        title: String =  System.currentTimeMillis().toString()
    ) : Uri? {
        // One timestamp feeds every date column. MediaStore stores these in seconds, so 5,999 ms
        // becomes 5.
        val timestampMillis = System.currentTimeMillis()
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, title)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.DATE_ADDED, timestampMillis / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, timestampMillis / 1000)
            if (PlatformUtils.is29OrHigher()) {
                // On API 29 and above the entry expires one day later, and it stays pending,
                // hidden from other apps, until the write finishes.
                put(MediaStore.MediaColumns.DATE_EXPIRES, (timestampMillis + DateUtils.DAY_IN_MILLIS) / 1000)
                put(MediaStore.MediaColumns.IS_PENDING, true)
                LogUtils.debugI(TAG, "Version-Q")
            }
        }

        val resolver: ContentResolver = context.contentResolver
        // The insert may return null. Then uri!! below throws a NullPointerException, the generic
        // catch prints it, and null is returned.
        val uri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        try {
            resolver.openOutputStream(uri!!).use { stream ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    // A failed compress is turned into an IOException so the IOException branch
                    // removes the inserted row.
                    throw IOException("Failed to compress")
                }
            }

            // The values are cleared so the update sends only IS_PENDING=false, which publishes
            // the entry.
            values.clear()
            if (PlatformUtils.is29OrHigher()) {
                values.put(MediaStore.MediaColumns.IS_PENDING, false)
                resolver.update(uri, values, null, null)
            }
        } catch (e: IOException) {
            // Deletes the half-written MediaStore row after an I/O or compression failure.
            resolver.delete(uri!!, null, null)
            e.printDebugStackTrace()
        }catch (e: Exception) {
            // Other exceptions are only printed.
            e.printDebugStackTrace()
        }
        return uri
    }

    /**
     * recycleBitmap
     */
    fun recycleBitmap(bitmap: Bitmap) {
        // Intentionally does nothing.
    }
}
