package com.velberia.shiyou.omnisdk.basic

import java.security.MessageDigest

/**
 * MD5 digest of a string as 32 lower-case hex digits; null when hashing fails.
 */
object Md5Utils {
    private const val TAG = "Md5Utils# "

    fun md5(content: String): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
            // %02x keeps the leading zero, so every byte gives two digits: 0x0a becomes "0a",
            // never "a".
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            LogUtils.debugE(TAG, "md5 exception: $e")
            null
        }
    }
}
