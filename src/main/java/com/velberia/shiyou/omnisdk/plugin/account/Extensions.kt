/*
 * Helpers for camel-to-snake conversion, chainable lambdas on nullable Booleans, and click
 * throttling through one shared timestamp.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.view.View

//驼峰转下划线
fun String?.camelToUnderscore(): String {
    // Null yields an empty string, not an exception.
    if (this == null) {
        return ""
    }

    val stringLength = length
    val builder = StringBuilder(stringLength)

    for (i in 0 until stringLength) {
        val ch = this[i]
        if (Character.isUpperCase(ch)) {
            // No leading underscore: "FooBar" becomes "foo_bar".
            if (i > 0) {
                builder.append("_")
            }
            builder.append(Character.toLowerCase(ch))
        } else {
            builder.append(ch)
        }
    }
    return builder.toString()
}

inline operator fun Boolean?.invoke(exe: () -> Unit): Boolean? {
    if (this == true) exe()
    return this
}

inline fun Boolean?.yes(yesAction: () -> Unit): Boolean? {
    if (this == true) {
        yesAction()
    }
    return this
}

inline fun Boolean?.no(noAction: () -> Unit): Boolean? {
    // Null counts as not true, so no runs on both false and null.
    if (this != true) {
        noAction()
    }
    return this
}

/**
 * Shared by every view using setAction, so a click on one view blocks clicks on others for 300 ms.
 */
private var lastClickActionTimestamp: Long = 0
// Click handler that ignores clicks within 300 ms of the last handled one
fun View.setAction(value: () -> Unit) {
        this.setOnClickListener {
            if (System.currentTimeMillis() - lastClickActionTimestamp > 300) {
                lastClickActionTimestamp = System.currentTimeMillis()
                value.invoke()
            }
        }
    }
