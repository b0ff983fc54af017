/*
 * Turns a Gson element tree into plain Kotlin values by recursing through read(). Objects become
 * insertion-ordered maps, arrays become lists, and primitives become Boolean, String, Long or
 * Double.
 */
package com.velberia.shiyou.omnisdk.basic.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import java.lang.reflect.Type
import java.util.ArrayList

class MapDeserializer: JsonDeserializer<Map<String, Any>> {

    /**
     * The root must be a JSON object. A top-level array fails the cast with ClassCastException,
     * and JSON null fails it as a null cast, so both throw instead of returning a map.
     */
    override fun deserialize(element: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Map<String, Any> {
        return read(element) as Map<String, Any>
    }

    /**
     * JSON null is neither array, object nor primitive, so it reaches the final return and
     * survives as a null entry in maps and lists.
     */
    private fun read(element: JsonElement): Any? {
        if (element.isJsonArray) {
            val list = ArrayList<Any?>()
            val array = element.asJsonArray
            array.forEach { item ->
                list.add(read(item))
            }
            return list
        } else if (element.isJsonObject) {
            val map = LinkedTreeMap<String, Any?>()
            val obj = element.asJsonObject
            val entrySet = obj.entrySet()
            entrySet.forEach {
                val key = it.key
                val value = it.value
                map[key] = read(value)
            }
            return map
        } else if (element.isJsonPrimitive) {
            val prim = element.asJsonPrimitive
            when {
                prim.isBoolean -> {
                    return prim.asBoolean
                }
                prim.isString -> {
                    return prim.asString
                }
                prim.isNumber -> {
                    val num = prim.asNumber
                    // whole numbers (e.g. 3.0) become Long, everything else stays Double
                    return if (num.toDouble() == num.toLong().toDouble()) {
                        num.toLong()
                    } else {
                        num.toDouble()
                    }
                }
            }
        }
        return null
    }

}
