/*
 * Turns bytes into lowercase hex, two characters per byte.
 */
package com.velberia.shiyou.omnisdk.project.crash.utils

object ByteConvector {
    private const val HEX_DIGITS = "0123456789abcdef"

    fun bytesToHexString(bytes: ByteArray): String {
        val result = StringBuilder(bytes.size * 2)

        for (index in bytes.indices) {
            val num = bytes[index].toInt()
            // Masking after the shift removes sign extension: byte -1 gives 15 for both digits, so
            // "ff".
            result.append(HEX_DIGITS[num shr 4 and 0xf])
            result.append(HEX_DIGITS[num and 0xf])
        }

        return result.toString()
    }
}
