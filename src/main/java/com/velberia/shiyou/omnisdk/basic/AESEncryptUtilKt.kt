package com.velberia.shiyou.omnisdk.basic

/**
 * @brief 加密字符串
 */
fun String.toSecretContent() = AESEncryptUtil.encryptBase64(this)

/**
 * @brief 解密字符串
 */
fun String.toPlainContent() = AESEncryptUtil.decryptBase64(this)
