/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Encryption returns Base64
 * text and decryption returns UTF-8 text. Key and IV bytes are derived from the two strings each
 * instance holds. The companion builds a fresh instance for every call, and the public encrypt and
 * decrypt turn any failure into an empty string.
 */
package com.velberia.shiyou.omnisdk.basic

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.Buffer
import okio.ByteString.Companion.decodeBase64
import okio.buffer
import okio.cipherSink

class AESEncryptUtil {
    private val secretKey: String
    private val secretIv: String

    @Suppress("CharsetObjectCanBeUsed")
    private val charsetUtf8 = Charsets.UTF_8

    constructor(secretKey: String, secretIv: String) {
        this.secretKey = secretKey
        this.secretIv = secretIv
    }

    companion object {
        private const val defaultKey = "YOUR_AES_KEY"
        private const val defaultIv = "YOUR_AES_IV"

        fun encryptBase64(
            plainContent: String,
            key: String = defaultKey,
            iv: String = defaultIv
        ): String {
            val encryptedUtil = AESEncryptUtil(key, iv)

            return encryptedUtil.encrypt(plainContent)
        }

        fun decryptBase64(
            secretContent: String,
            key: String = defaultKey,
            iv: String = defaultIv
        ): String {
            val encryptedUtil = AESEncryptUtil(key, iv)

            return encryptedUtil.decrypt(secretContent)
        }
    }

    // The first 16 hex chars of the MD5 digest are used as key material
    private val keyBytes: ByteArray
        get() {
            // Falls back to the raw string when md5() returns null. AES then accepts it only if
            // its UTF-8 length is 16, 24 or 32 bytes; otherwise init throws and encrypt or decrypt
            // returns an empty string.
            val key = secretKey.md5()?.substring(0, 16) ?: secretKey
            return key.toByteArray(charsetUtf8)
        }

    private val ivBytes: ByteArray
        get() {
            // Same derivation as the key, recomputed on every read of this property.
            val iv = secretIv.md5()?.substring(0, 16) ?: secretIv
            return iv.toByteArray(charsetUtf8)
        }

    fun encrypt(plainContent: String): String {
        return try {
            encryptAes(plainContent)
        } catch (e: Exception) {
            e.printDebugStackTrace()
            ""
        }
    }

    fun decrypt(secretContent: String): String {
        return try {
            decryptAes(secretContent)
        } catch (e: Exception) {
            e.printDebugStackTrace()
            ""
        }
    }

    @Throws(Exception::class)
    private fun encryptAes(plainContent: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(keyBytes, "AES")

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(ivBytes))
        val buffer = Buffer()
        // Closing the sink through use runs the cipher's final step, which writes the last padded
        // block, so the buffer is read only after the block ends. Example: 5 input bytes give one
        // 16-byte block (24 Base64 chars), and 16 input bytes give 32 bytes (44 chars) because a
        // whole padding block is added.
        buffer.cipherSink(cipher).buffer().use {
            it.write(plainContent.toByteArray(charsetUtf8))
            it.flush()
        }

        return buffer.readByteString().base64()
    }

    @Throws(Exception::class)
    private fun decryptAes(secretContent: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(keyBytes, "AES")

        cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(ivBytes))
        val buffer = Buffer()
        buffer.cipherSink(cipher).buffer().use {
            // Input that is not valid Base64 decodes to null, so no ciphertext is written to the
            // cipher.
            secretContent.decodeBase64()?.let { bytes -> it.write(bytes) }
            it.flush()
        }

        return buffer.readString(charsetUtf8)
    }
}
