/*
 * Signs in to and registers email accounts. login and register each hash the password with md5()
 * and merge it with the email and deviceParams(). Each then passes the map through
 * HttpProxy.addDefault and posts it with a client built for that call. The two differ only in the
 * URL they read from UrlManager. The reply is parsed into SGResult<LoginResult>; a failed response
 * check, null body, parse error or thrown exception ends as null. The class is open, so subclasses
 * inherit both calls.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy

open class EmailLoginModel(context: Context) : BaseModel(context) {
    suspend fun login(email: String, password: String): SGResult<LoginResult>? {
        // The raw password is never put in the map. orEmpty() turns a null hash into an empty
        // string so the value fits Map<String, Any>.
        val passwordMd5 = password.md5()
        // deviceParams() is added last, so its keys replace email or password if they clash.
        val map = mapOf<String, Any>(
            "email" to email,
            "password" to passwordMd5.orEmpty(),
        ) + deviceParams()
        val url = UrlManager.getInstance().sdkUrl.account.emailAccountLogin
        val params = HttpProxy.addDefault(map)
        val client = HttpClient().newBuilder()
            .url(url)
            .params(params)
            .addInterceptors(emptyList())
            .build()
        // Exceptions from building the Retrofit service or from the post call are caught by the
        // outer catch, printed with printDebugStackTrace, and turned into null.
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            // A response that fails isResponseSuccess yields null without its body being read.
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                if (jsonData != null) {
                    try {
                        // The TypeToken keeps the nested LoginResult type so Gson builds that
                        // class rather than generic map data.
                        Gson().fromJson<SGResult<LoginResult>>(
                            jsonData,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        // Both catch branches log through debugThrowSecurityException and return
                        // null. JsonParseException is listed first, so it matches before the
                        // general Exception.
                        LogUtils.debugThrowSecurityException("JsonUtils# ", e)
                        null
                    } catch (e: Exception) {
                        LogUtils.debugThrowSecurityException("JsonUtils# ", e)
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * Repeats login step for step but posts to emailAccountReg. Any change to request building or
     * parsing in one method is not picked up by the other.
     */
    suspend fun register(email: String, password: String): SGResult<LoginResult>? {
        val passwordMd5 = password.md5()
        val map = mapOf<String, Any>(
            "email" to email,
            "password" to passwordMd5.orEmpty(),
        ) + deviceParams()
        val url = UrlManager.getInstance().sdkUrl.account.emailAccountReg
        val params = HttpProxy.addDefault(map)
        val client = HttpClient().newBuilder()
            .url(url)
            .params(params)
            .addInterceptors(emptyList())
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                // string() reads the whole body as text, and the debug log prints it exactly as
                // the server sent it.
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                if (jsonData != null) {
                    try {
                        Gson().fromJson<SGResult<LoginResult>>(
                            jsonData,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        LogUtils.debugThrowSecurityException("JsonUtils# ", e)
                        null
                    } catch (e: Exception) {
                        LogUtils.debugThrowSecurityException("JsonUtils# ", e)
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }
}
