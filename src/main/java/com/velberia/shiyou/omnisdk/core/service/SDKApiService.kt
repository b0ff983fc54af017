/*
 * Wraps the SDK's account, payment and function server endpoints as suspend calls that return a
 * parsed result or null. Each named endpoint method builds its own HttpClient through the builder,
 * taking the URL from UrlManager.instance.sdkUrl, passing the caller's params through
 * HttpProxy.addDefault and attaching any extra interceptors. It then creates an ApiService from
 * the client's Retrofit instance and sends a GET, a POST or a multipart upload. On a successful
 * response it logs the body text and parses it into the reified type T with JsonUtils. In these
 * methods a failed response, a null body and any thrown Exception all end in null, so callers
 * cannot tell those cases apart.
 */
package com.velberia.shiyou.omnisdk.core.service

import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.manager.populated
import java.io.File
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Holds no state of its own, only request functions. Each function is suspend inline with a
 * reified T so that JsonUtils.fromJson<T> receives the caller's concrete type at every call site.
 * As a result the whole body, try/catch included, is copied into each caller. Anything the body
 * touches on HttpClient, LogUtils or HttpProxy must therefore be public or published API.
 */
object SDKApiService {

    /**
     * 获取设备绑定状态。
     */
    suspend inline fun <reified T> getDeviceBoundState(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The builder collects the url, params and interceptors, and build() yields the client
        // whose url, params and interceptors fields are read below. What gets sent is the map
        // returned by HttpProxy.addDefault, not the caller's raw map.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.deviceBoundState)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        // Everything from service creation to parsing sits inside the try. A network, HTTP-layer
        // or JSON error therefore becomes a null return instead of propagating to the coroutine
        // caller.
        return try {
            // buildClient is handed the client's own interceptor list, and buildRetrofit wraps the
            // resulting client. The ApiService proxy is created anew on every call.
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            // The query-map overload is used only when there are params to send. An empty map
            // selects the plain GET on client.url.
            val response = if (client.params.isEmpty()) {
                service.get(client.url)
            } else {
                service.get(client.url, client.params)
            }
            // Only a response that client.isResponseSuccess accepts is read. Any other response
            // yields null without touching the body.
            if (client.isResponseSuccess(response)) {
                // body() can be null; the safe call keeps that case as a null string, which then
                // skips parsing below.
                val jsonData = response.body()?.string()
                // The full raw response text is written to the debug log under client.TAG.
                LogUtils.debugD(client.TAG, "get-jsonData: $jsonData")
                // Parsing uses the reified T. If JsonUtils throws on a body that does not fit T,
                // the catch below turns that into null.
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            // The debug stack trace is the only record of the failure; nothing is rethrown and the
            // caller sees just null.
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 游客登录。
     */
    suspend inline fun <reified T> guestLogin(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // Same build steps as above, but this endpoint is always sent as a POST with client.params
        // handed to service.post.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.guestLogin)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            // Unlike the GET path, there is no empty-params branch: service.post receives
            // client.params even when that map is empty.
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 获取用户信息。
     */
    suspend inline fun <reified T> getUserInfo(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // Follows the same GET flow as getDeviceBoundState with the userInfo URL, so the
        // empty-params branch below applies here too.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.userInfo)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = if (client.params.isEmpty()) {
                service.get(client.url)
            } else {
                service.get(client.url, client.params)
            }
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "get-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 通过邮箱注册账号。
     */
    suspend inline fun <reified T> emailAccountRegister(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The POST endpoints from here down to saveChannelOrderId repeat guestLogin's flow step
        // for step. Only the UrlManager path and, for bindThirdPartyAccount, the way the URL is
        // formed differ.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.emailAccountReg)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 通过邮箱账号登录。
     */
    suspend inline fun <reified T> emailAccountLogin(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.emailAccountLogin)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     *  渠道账号登录。
     */
    suspend inline fun <reified T> channelAccountLogin(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.channelAccountLogin)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 获取验证码。
     */
    suspend inline fun <reified T> getVerificationCode(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.getVerificationCode)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()

        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 验证验证码。
     */
    suspend inline fun <reified T> checkVerificationCode(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The verification code and any other fields the caller put in params are passed on by
        // this method without checks.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.checkVerificationCode)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 重置密码。
     */
    suspend inline fun <reified T> resetPassword(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.resetPassword)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * 账号绑定邮箱。
     */
    suspend inline fun <reified T> bindEmailAccount(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.bindEmailAccount)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 账号绑定第三方。请求地址由 auth_type 参数填充。
     */
    suspend inline fun <reified T> bindThirdPartyAccount(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // bindThirdPartyAccount is the only endpoint whose URL is completed at call time: the
        // configured address is passed through populated with the auth_type value before the
        // builder sees it.
        val bindUrl = UrlManager.instance.sdkUrl.account.bindThirdPartyAccount
        val client = HttpClient().newBuilder()
            .url(bindUrl.populated(params["auth_type"].toString()))
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 用户退出登录。
     */
    suspend inline fun <reified T> logout(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.logout)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 创建商品订单。
     */
    suspend inline fun <reified T> createOrder(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // Payment calls read their URLs from sdkUrl.pay rather than sdkUrl.account; the request
        // flow is unchanged.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.pay.order)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 通知服务器渠道已支付。
     */
    suspend inline fun <reified T> notifyChannelPayed(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.pay.channelPayNotify)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 向服务器获取渠道配置参数。
     */
    suspend inline fun <reified T> getChannelConfigParams(
        params: Map<String, Any> = emptyMap(),
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // getChannelConfigParams is the only endpoint with a default for params, so it can be
        // called with no arguments. The empty map still goes through HttpProxy.addDefault before
        // the POST.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.function.channelParams)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 向服务器保存渠道订单号。
     */
    suspend inline fun <reified T> saveChannelOrderId(
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.pay.saveChannelOrderId)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }


    /**
     * 上传崩溃日志文件，每个本地文件作为 "files" 表单项提交。
     */
    suspend inline fun <reified T> uploadCrash(
        localFiles: List<String>,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The crash upload uses sdkUrl.function.crash and keeps the defaulted params separate from
        // the file parts; both are handed to uploadFile together.
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.function.crash)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(interceptors)
            .build()
        return try {
            // An empty localFiles list leaves this list empty, and the upload is still sent
            // carrying only the params.
            val fileParts = mutableListOf<MultipartBody.Part>()
            var tempFile: File
            // One part is created per path, in list order. Duplicate paths or equal file names
            // give duplicate "files" parts rather than being merged.
            for (path in localFiles) {
                tempFile = File(path)
                LogUtils.debugI(client.TAG, "upload file name: ${tempFile.name}")
                // asRequestBody does not read the file here; its bytes are read when OkHttp writes
                // the request. A missing or unreadable path therefore fails inside uploadFile and
                // is caught below. Every file is labelled application/octet-stream whatever its
                // content.
                val requestBody: RequestBody = tempFile.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                // The part's filename is File.name, the last path segment, so the directory part
                // of each path is not sent.
                fileParts.add(MultipartBody.Part.createFormData("files", tempFile.name, requestBody))
            }
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            // The response is handled exactly like the POST endpoints, only logged with an upload
            // prefix.
            val response = service.uploadFile(client.url, fileParts, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "upload-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception){
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * Posts with a client whose url and params the block sets on the builder, and parses the body
     * as T.
     */
    suspend inline fun <reified T> request(
        interceptors: List<Interceptor> = emptyList(),
        block: HttpClient.Builder.() -> Unit
    ): T? {
        // The block runs on the builder first; the interceptors are added after it, and then the
        // client is built. Unlike the endpoint methods, params set in the block are not passed
        // through HttpProxy.addDefault here.
        return postRequest<T>(HttpClient().newBuilder().apply(block).addInterceptors(interceptors).build())
    }

    /**
     * Posts params, with the default fields and signature added, to url and parses the body as
     * SGResult<T>.
     */
    suspend inline fun <reified T> post(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): SGResult<T>? {
        // Hands all work to HttpProxy.doPost with SGResult<T> as its type argument. Because T is
        // reified in this inline function, the nested type reaches doPost intact. How errors end
        // up is decided by doPost, not by this object.
        return HttpProxy.doPost<SGResult<T>>(url, params, interceptors)
    }

    /**
     * Posts the params of a built client to its url and parses the body as T.
     */
    suspend inline fun <reified T> postRequest(client: HttpClient): T? {
        // Has the same body as the POST endpoints above but takes an already built client. Its
        // url, params and interceptors therefore come only from whoever built it; in this object
        // that caller is request.
        return try {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            // The call is always a POST, even when client.params is empty. No GET is reachable
            // through request or postRequest.
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
                jsonData?.let { JsonUtils.fromJson<T>(it) }
            } else null
        } catch (e: Exception) {
            // As elsewhere, the failure is only printed, and the caller receives null.
            e.printDebugStackTrace()
            null
        }
    }
}
