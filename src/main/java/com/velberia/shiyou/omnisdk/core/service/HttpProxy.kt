/*
 * Sends HTTP requests from coroutines and turns a successful response body into whatever type the
 * caller asks for. Each call builds an HttpClient from a url, parameters and interceptors, then
 * creates an ApiService through Retrofit and sends the request. Parameters always pass through
 * addDefault first, which adds SDK and app fields on two platforms, merges in the caller's values
 * and signs the map. A failed response check, a missing body or any exception gives null, so
 * callers get either a parsed value or null. logout builds the same signed client but returns it
 * without sending anything.
 */
package com.velberia.shiyou.omnisdk.core.service

import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.sign
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import java.io.File
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

object HttpProxy {

    /**
     * Inline with a reified T so that JsonUtils.fromJson<T> can see the target type at each call
     * site.
     */
    suspend inline fun <reified T> doGet(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The parameters are signed before build(), so the client and its interceptors only ever
        // hold the final signed map.
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors)
            .build()
            .run client@{
                try {
                    // A new client and Retrofit instance are built on every call, using the
                    // interceptors stored on this HttpClient.
                    val response = buildRetrofit(buildClient(this.interceptors))
                        .create(ApiService::class.java)
                        .run {
                            // The client@ label is needed because inside this run block "this" is
                            // the ApiService, not the HttpClient. An empty map selects the get
                            // overload that takes no parameter map.
                            if (this@client.params.isEmpty()) get(this@client.url) else get(this@client.url, this@client.params)
                        }

                    if (isResponseSuccess(response)) {
                        // string() reads and consumes the body, so it is read once here and the
                        // same text is used for both logging and parsing.
                        val jsonData = response.body()?.string()
                        LogUtils.debugD(TAG, "get-jsonData: $jsonData")

                        // A null body skips parsing and returns null, the same result as a failed
                        // response.
                        jsonData?.let { JsonUtils.fromJson<T>(it) }
                    } else null
                } catch (e: Exception) {
                    // Network, HTTP and JSON parsing failures all end here and return null instead
                    // of propagating.
                    e.printDebugStackTrace()
                    null
                }
            }
    }

    /**
     * Same flow as doGet, but the signed map is always passed to ApiService.post, even when it is
     * empty.
     */
    suspend inline fun <reified T> doPost(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()

    ): T? {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors)
            .build()
            .run {
                try {
                    val response = buildRetrofit(buildClient(this.interceptors))
                        .create(ApiService::class.java)
                        .post(this.url, this.params)
                    if (isResponseSuccess(response)) {
                        val jsonData = response.body()?.string()
                        LogUtils.debugD(TAG, "post-jsonData: $jsonData")
                        jsonData?.let { JsonUtils.fromJson<T>(it) }
                    } else null
                } catch (e: Exception) {
                    e.printDebugStackTrace()
                    null
                }
            }
    }

    /**
     * Same flow as doPost, but the request goes through ApiService.upload.
     */
    suspend inline fun <reified T> doUpload(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()

    ): T? {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors)
            .build()
            .run {
                try {
                    val response = buildRetrofit(buildClient(this.interceptors))
                        .create(ApiService::class.java)
                        .upload(this.url, this.params)
                    if (isResponseSuccess(response)) {
                        val jsonData = response.body()?.string()
                        LogUtils.debugD(TAG, "upload-jsonData: $jsonData")
                        jsonData?.let { JsonUtils.fromJson<T>(it) }
                    } else null
                } catch (e: Exception) {
                    e.printDebugStackTrace()
                    null
                }
            }
    }

    /**
     * Each path in localFiles becomes one multipart part, sent together with the signed
     * parameters.
     */
    suspend inline fun <reified T> doUploadFile(
        url: String,
        localFiles: List<String>,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors)
            .build()
            .run {
                try {
                    val files = arrayListOf<MultipartBody.Part>()
                    localFiles.forEach {
                        // The file is not opened here; asRequestBody reads it only when the
                        // request is written. An unreadable path therefore fails during the call
                        // and is caught below, returning null.
                        val file = File(it)
                        LogUtils.debugI(TAG, "upload file name: ${file.name}")
                        val requestBody: RequestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                        // Every part uses the form field "files" and the file's own name. For
                        // example, ["a/x.png", "b/y.log"] gives two parts named x.png and y.log.
                        files.add(MultipartBody.Part.createFormData("files", file.name, requestBody))
                    }

                    val response = buildRetrofit(buildClient(this.interceptors))
                        .create(ApiService::class.java)
                        .uploadFile(this.url, files, this.params)

                    if (isResponseSuccess(response)) {
                        val jsonData = response.body()?.string()
                        LogUtils.debugD(TAG, "upload-jsonData: $jsonData")
                        jsonData?.let { JsonUtils.fromJson<T>(it) }
                    } else null
                } catch (e: Exception) {
                    e.printDebugStackTrace()
                    null
                }
            }
    }

    /**
     * Builds the client for a logout call: the url, the params with the common fields and
     * signature added, and the interceptors; SDKApiService.postRequest sends it.
     */
    fun logout(url: String, params: Map<String, Any>, interceptors: List<Interceptor> = emptyList()): HttpClient {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors)
            .build()
    }

    /**
     * 添加公共参数
     * @param params 参数集合
     */
    fun addDefault(params: Map<String, Any>): Map<String, Any> {
        // A LinkedHashMap keeps insertion order, so the default fields come before the caller's
        // keys.
        val paramsTemp = LinkedHashMap<String,Any>()
        // Only OMNI_EN and SG receive the four default fields. Every other platform just gets the
        // caller's parameters, signed.
        when (InitManager.getInstance().supportPlatform) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                paramsTemp.putAll(
                    mapOf(
                        "sdk_version" to SDK_VERSION,
                        "release_version" to SDKInfo.omniPlanId,
                        "app_id" to SDKInfo.omniAppId,
                        "app_channel" to SDKInfo.omniChannelId,
                    )
                )
            }
            else -> {}
        }
        // Caller values overwrite defaults with the same key. Passing "app_channel" replaces the
        // SDKInfo value but keeps that key's earlier position in the map.
        paramsTemp.putAll(params)
        LogUtils.debugI("HttpProxy", "http-params: $paramsTemp")
        // The map returned by sign() is what every request sends, so the logged map above is the
        // unsigned one.
        return paramsTemp.sign()
    }
}
