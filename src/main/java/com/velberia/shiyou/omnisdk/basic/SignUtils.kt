/*
 * Signs a parameter map by joining its non-blank entries as key=value sorted by key, e.g. {b=2,
 * a=1, c=" "} gives "a=1&b=2".
 */
package com.velberia.shiyou.omnisdk.basic

/**
 * Signature tool class
 */
fun MutableMap<String, Any>.sign(): MutableMap<String, Any> {

    val stringBuffer = StringBuffer()

    this.entries.sortedBy { it.key }.forEach { entry ->

        if (entry.value == null || entry.value.toString().isBlank()) {
            return@forEach
        }

        if (stringBuffer.length > 0) {
            stringBuffer.append("&")
        }

        stringBuffer.append(entry.key + "=" + entry.value)

    }

    // On signing failure the map is returned without a sign entry.
    SignUtil.sign(stringBuffer.toString())?.let {
        this["sign"] = it
    }
    return this

}
