/*
 * Signs text with an RSA private key using SHA1WithRSA over its UTF-8 bytes and returns the
 * signature as Base64, or null on any failure.
 */
package com.velberia.shiyou.omnisdk.basic

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import kotlin.text.Charsets

/**
 * Signature tool class
 */
object SignUtil {

    private const val ALGORITHM: String = "RSA"
    private const val SIGN_ALGORITHM: String = "SHA1WithRSA"

    fun sign(content: String): String? {

        try {

            // The key text must be Base64 of a PKCS#8-encoded private key; DEFAULT decoding
            // accepts line breaks.
            val priPKCS8 = PKCS8EncodedKeySpec(Base64.decode(retrieveSgSdkPrivateKey(), Base64.DEFAULT))

            val keyf = KeyFactory.getInstance(ALGORITHM)

            val priKey = keyf.generatePrivate(priPKCS8)

            val signature = Signature.getInstance(SIGN_ALGORITHM)

            signature.initSign(priKey)

            signature.update(content.toByteArray(Charsets.UTF_8))

            val signed: ByteArray = signature.sign()

            // NO_WRAP keeps the result on one line with no trailing newline.
            return Base64.encodeToString(signed, Base64.NO_WRAP)

        } catch (e: Exception) {

            e.printStackTrace()

        }

        return null

    }

    private fun retrieveSgSdkPrivateKey(): String {
        return "PLACEHOLDER_PKCS8_PRIVATE_KEY_BASE64"
    }

}
