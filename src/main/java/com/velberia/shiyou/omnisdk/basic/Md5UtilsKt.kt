@file:JvmName("Md5UtilsKt")

package com.velberia.shiyou.omnisdk.basic

/**
 * Returns whatever Md5Utils.md5 returns, including null.
 */
fun String.md5(): String? {
    return Md5Utils.md5(this)
}
// On failure returns the original string when defaultValue is true, otherwise an empty string.
fun String.md5(defaultValue: Boolean = false): String {
    // For example, "abc".md5(true) gives "abc" if hashing fails.
    return Md5Utils.md5(this) ?: if (defaultValue) this else ""
}
