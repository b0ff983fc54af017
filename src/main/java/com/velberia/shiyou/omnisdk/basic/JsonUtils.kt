/*
 * Gson-backed JSON helpers that turn objects and string-keyed maps into JSON, and turn JSON back
 * into typed objects, generic maps, Bundles or single field values. Each method that uses Gson
 * builds its own Gson instance, so calls share no state. A parse failure is passed to
 * LogUtils.debugThrowSecurityException; if that returns, the method gives back null or the
 * caller's default. toBundle builds on toMap, which parses through MapDeserializer.
 */
package com.velberia.shiyou.omnisdk.basic

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.json.MapDeserializer

object JsonUtils {
    const val TAG = "JsonUtils# "
    /**
     * convert obj data class to JSON string
     */
    fun toJson(dataClass: Any): String {
        val gson = Gson()
        return gson.toJson(dataClass)
    }
    fun toJson(dataMap: Map<String, Any>): String {
        val gson = Gson()
        return gson.toJson(dataMap)
    }
    /**
     * JsonParseException and every other exception are handled the same way: logged through
     * LogUtils.debugThrowSecurityException, then null is returned.
     */
    fun <T> fromJson(jsonString: String, clazz: Class<T>): T? {
        try {
            return Gson().fromJson(jsonString, clazz)
        } catch (e: JsonParseException) {
            LogUtils.debugThrowSecurityException(TAG, e)
        } catch (e: Exception) {
            LogUtils.debugThrowSecurityException(TAG, e)
        }
        return null
    }
    inline fun <reified T> fromJson(json: String): T? {
        try {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the full generic type of T, so a call such as
            // fromJson<List<X>> keeps the element type instead of losing it to erasure.
            return gson.fromJson(json, object : TypeToken<T>() {}.type)
        } catch (e: JsonParseException) {
            LogUtils.debugThrowSecurityException(TAG, e)
        } catch (e: Exception) {
            LogUtils.debugThrowSecurityException(TAG, e)
        }
        return null

    }

    /**
     * Receiver form of [fromJson], for a response body read as a String.
     */
    inline fun <reified T> String.fromJsonTo(): T? {
        return fromJson<T>(this)
    }

    fun toMap(jsonString: String): Map<String, Any>? {
        try {
            val type = object : TypeToken<Map<String, Any>>(){}.type
            // MapDeserializer is registered only for the exact Map<String, Any> type, so only that
            // top-level target is parsed through it.
            val gson = GsonBuilder().registerTypeAdapter(type, MapDeserializer()).create()
            return gson.fromJson(jsonString, type)
        } catch (e: JsonParseException) {
            LogUtils.debugThrowSecurityException(TAG, e)
        } catch (e: Exception) {
            LogUtils.debugThrowSecurityException(TAG, e)
        }
        return null
    }
    fun toBundle(jsonString: String): Bundle? {
        val map = toMap(jsonString)
        // A null result from toMap and an empty object both give null, not an empty Bundle.
        if (map.isNullOrEmpty()) return null
        // bundleOf throws for value types a Bundle cannot hold, and that exception is not caught
        // here.
        return bundleOf(*map.toList().toTypedArray())
    }

    fun getValue(jsonString: String, key: String, defaultValue:Any = ""): Any {
        if (jsonString.isEmpty()) {
            return defaultValue
        }
        try {
            val parser = JsonParser()
            val jsonObject = parser.parse(jsonString).asJsonObject
            if (jsonObject.isJsonNull) {
                return defaultValue
            }
            if (jsonObject.has(key)) {
                // The result type follows the runtime type of defaultValue. For example, with JSON
                // {"n":"5"}, key "n" and default 0, the Int branch runs and returns 5. A missing
                // key, JSON that is not an object, or a value that cannot convert all end with
                // defaultValue.
                return when(defaultValue) {
                    is String -> {
                        jsonObject.get(key).asString
                    }
                    is Int -> {
                        jsonObject.get(key).asInt
                    }
                    is Long -> {
                        jsonObject.get(key).asLong
                    }
                    is Float -> {
                        jsonObject.get(key).asFloat
                    }
                    is Double -> {
                        jsonObject.get(key).asDouble
                    }
                    is Boolean -> {
                        jsonObject.get(key).asBoolean
                    }
                    is JsonObject -> {
                        jsonObject.get(key).asJsonObject
                    }
                    is JsonArray -> {
                        jsonObject.get(key).asJsonArray
                    }
                    else -> {
                        // Any other default type reads the value as a string.
                        jsonObject.get(key).asString
                    }
                }
            }
        } catch (e: JsonParseException) {
            LogUtils.debugThrowSecurityException(TAG, e)
        } catch (e: Exception) {
            LogUtils.debugThrowSecurityException(TAG, e)
        }
        return defaultValue
    }
}
