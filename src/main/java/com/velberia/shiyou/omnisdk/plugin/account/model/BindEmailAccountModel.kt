/*
 * Binds an email address and password to an existing uid by sending an MD5 hash of the password,
 * plus the device parameters, to SDKApiService.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.content.Context

import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.service.SDKApiService

/**
 * 进行绑定邮箱的请求
 */
class BindEmailAccountModel(context: Context) : EmailLoginModel(context) {

    /**
     * 绑定邮箱
     */
    suspend fun bind(uid: Long, email: String, password: String): SGResult<Any>? {

        val passwordMd5 = password.md5()

        val params = mapOf(
            "uid" to uid,
            "email" to email,
            "password" to (passwordMd5 ?: ""),
            "auth_type" to 2
        ) + deviceParams()

        return SDKApiService.bindEmailAccount(params)
    }
}
