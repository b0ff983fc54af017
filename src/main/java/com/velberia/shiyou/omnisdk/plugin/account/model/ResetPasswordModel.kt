/*
 * Runs the three server calls of a password reset: request an emailed code, check that code, then
 * set a new password for a uid. Each public suspend method builds a small parameter map and passes
 * it to HttpProxy.addDefault. It hands the result to postSuspend with an endpoint from UrlManager
 * and a Gson type token. postSuspend does the network post and the JSON parsing, so callers see
 * only a parsed SGResult or null.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.UserInfo
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import okhttp3.ResponseBody
import retrofit2.Response
import java.lang.reflect.Type

class ResetPasswordModel(context: Context) : BaseModel(context) {

    /**
     * 【SUSPEND】请求验证码
     */
    suspend fun sendCode(email: String): SGResult<Any>? {
        // Only the email is sent here; HttpProxy.addDefault adds the shared default fields before
        // posting.
        val dataMap = mapOf(
            "email" to email
        )
        return postSuspend(
            UrlManager.getInstance().sdkUrl.account.getVerificationCode,
            HttpProxy.addDefault(dataMap),
            SendCodeTypeToken().type,
        )
    }

    /**
     * 【SUSPEND】验证验证码
     */
    suspend fun checkCode(email: String, code: String): SGResult<UserInfo>? {
        // The code is sent with the same email it went to, and the reply is parsed as
        // SGResult<UserInfo>.
        val dataMap = mapOf(
            "email" to email,
            "code" to code
        )
        return postSuspend(
            UrlManager.getInstance().sdkUrl.account.checkVerificationCode,
            HttpProxy.addDefault(dataMap),
            CheckCodeTypeToken().type,
        )
    }

    /**
     * 【SUSPEND】重置密码
     */
    suspend fun resetPassword(uid: Long, password: String): SGResult<Any>? {
        val dataMap = mapOf(
            "uid" to uid,
            "new_pw" to (password.md5() ?: "")
        )
        return postSuspend(
            UrlManager.getInstance().sdkUrl.account.resetPassword,
            HttpProxy.addDefault(dataMap),
            ResetPasswordTypeToken().type,
        )
    }

    /**
     * Posts [params] to [url] and parses a successful response body as [type];
     * returns null on any request or parse failure.
     */
    private suspend fun <T> postSuspend(url: String, params: Map<String, Any>, type: Type): T? {
        // A new client is built on every call, and its url, params and interceptors are read back
        // below to build the Retrofit service.
        val client = HttpClient().newBuilder().url(url).params(params).addInterceptors(emptyList()).build()
        try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response: Response<ResponseBody> = service.post(client.url, client.params)
            // On a non-success response the body is never read, and the method falls through to
            // return null.
            if (client.isResponseSuccess(response)) {
                // A response body can be read only once; a null body also ends in null.
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                if (jsonData != null) {
                    return try {
                        // The caller's Type is needed because T is erased at runtime, so Gson
                        // could not otherwise build SGResult with its inner type.
                        Gson().fromJson<T>(jsonData, type)
                    } catch (e: JsonParseException) {
                        LogUtils.debugThrowSecurityException("JsonUtils# ", e)
                        null
                    } catch (e: Exception) {
                        LogUtils.debugThrowSecurityException("JsonUtils# ", e)
                        null
                    }
                }
            }
        } catch (e: Exception) {
            // Failures while building or posting are only printed, so callers get null for network
            // and parse failures alike.
            e.printDebugStackTrace()
        }
        return null
    }

}
