/*
 * Binds a uid to a third-party account by merging the uid, the caller's account fields and
 * deviceParams() into one request map. The bind URL is filled from that map's auth_type, and the
 * map is posted through a client built for this call. The JSON reply is parsed into SGResult<Any>,
 * and every failure path returns null instead of throwing.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.manager.populated
import com.velberia.shiyou.omnisdk.core.service.HttpProxy

class BindEntryModel(context: Context) : LoginEntryModel(context) {
    suspend fun bindWithThirdPartyAccount(
        uid: Long,
        thirdPartyAccountInfoMap: Map<String, Any>
    ): SGResult<Any>? {
        // Kotlin map plus lets later maps win on duplicate keys, so a uid in
        // thirdPartyAccountInfoMap replaces the argument and deviceParams() overrides both. If no
        // map supplies auth_type, toString() on null gives the text "null".
        val map = mapOf<String, Any>(
            "uid" to uid,
        ) + thirdPartyAccountInfoMap + deviceParams()
        // The bind URL carries the auth type as a placeholder
        val bindUrl = UrlManager.getInstance().sdkUrl.account.bindThirdPartyAccount
            .populated(map["auth_type"].toString())
        val params = HttpProxy.addDefault(map)
        // buildRetrofit, buildClient and post below read back the url, params and interceptors
        // stored on this client.
        val client = HttpClient().newBuilder()
            .url(bindUrl)
            .params(params)
            .addInterceptors(emptyList())
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            // Null comes back when this check fails, the body is null, parsing throws, or building
            // the service or posting throws.
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                if (jsonData != null) {
                    try {
                        // The anonymous TypeToken subclass keeps the generic SGResult<Any> type at
                        // runtime.
                        Gson().fromJson<SGResult<Any>>(jsonData, object : TypeToken<SGResult<Any>>() {}.type)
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
