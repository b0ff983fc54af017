/*
 * Exposes static helpers for Java callers: image URLs become Uris on the IO dispatcher, either
 * suspending or blocking, and JSON goes through Gson or JsonUtils.
 */
package com.velberia.shiyou.omnisdk.api.utils

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toUri
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.toJson as jsonUtilsToJson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object OmniUtils {

    /**
     * 将网络图片转为uri
     */
    @JvmStatic
    suspend fun getImageUri(context: Context, imageUrl: String): Uri? = withContext(Dispatchers.IO) {
        val bitmap = imageUrl.toBitmap()
        // A null bitmap makes the result null rather than throwing.
        bitmap?.toUri(context)
    }

    /**
     * 同步方式将网络图片转为uri
     */
    @JvmStatic
    fun getImageUriSync(context: Context, imageUrl: String): Uri? = runBlocking {
        // runBlocking holds the calling thread until the IO work returns, so this suits callers
        // that cannot suspend.
        withContext(Dispatchers.IO) {
            val bitmap = imageUrl.toBitmap()
            bitmap?.toUri(context)
        }
    }

    @JvmStatic
    fun toJson(dataClass: Any): String {
        return dataClass.jsonUtilsToJson()
    }

    @JvmStatic
    inline fun <reified T> fromJson(jsonString: String): T? {
        return try {
            // The anonymous TypeToken with reified T keeps generic arguments such as List<Foo>
            // that a plain class literal would lose.
            val type = object : TypeToken<T>() {}.type
            Gson().fromJson(jsonString, type) as T
        } catch (ex: JsonParseException) {
            // Both catches return null, so null means parsing threw; malformed JSON and other
            // exceptions are treated alike.
            ex.printDebugStackTrace()
            return null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            return null
        }
    }

    @JvmStatic
    fun getValue(key: String, json: String, defaultValue: Any = ""): Any {
        return JsonUtils.getValue(key, json, defaultValue)
    }

}
