/*
 * Extension forms of the JsonUtils calls, forwarding each receiver to the matching JsonUtils
 * method; JvmName fixes the Java facade class name.
 */
@file:JvmName("JsonUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.os.Bundle

fun Any.toMap(): Map<String, Any?>? {
    return when (this) {
        is String -> {
            JsonUtils.toMap(this)
        }
        else -> {
            // A receiver that is not a String is first serialized to JSON and then parsed, so an
            // object becomes a map of its serialized fields.
            JsonUtils.toMap(this.toJson())
        }
    }
}
fun String.toBundle(): Bundle? {
    return JsonUtils.toBundle(this)
}

/**
 * Delegates straight to JsonUtils.getValue.
 */
fun String.getValueFromJson(key: String, defaultValue:Any = ""): Any {
    return JsonUtils.getValue(this, key, defaultValue)
}

fun Any.toJson(): String {
    return JsonUtils.toJson(this)
}

fun Map<String, Any>.toJson(): String {
    return JsonUtils.toJson(this)
}
inline fun <reified T> String.fromJson(): T? {
   return JsonUtils.fromJson(this)
}
