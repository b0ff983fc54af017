/*
 * Wraps Retrofit and OkHttp to send GET, POST, form-upload, multipart-file and image requests,
 * parsing JSON bodies into caller-chosen types. A Builder collects the base URL, relative url,
 * params and interceptors, and HttpClient takes them over. Each request method then builds a fresh
 * OkHttpClient through buildClient, wraps it with buildRetrofit and calls ApiService. All clients
 * share one lazily created disk cache held in the companion. A non-200 status, a null body or any
 * caught Exception yields null, and the top-level do* and fetchImage extensions follow the same
 * path with a client built from their arguments.
 */
package com.velberia.shiyou.omnisdk.basic.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.velberia.shiyou.omnisdk.basic.ApplicationCache
import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.basic.JsonUtils.fromJsonTo
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.interceptor.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.basic.network.interfaces.NetworkInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okhttp3.internal.toImmutableList
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class HttpClient {

    /**
     * Log prefix. It is public because the public inline request methods and extensions read it,
     * and public inline code may only reference public members; the same holds for interceptors,
     * url, params, buildClient, buildRetrofit and isResponseSuccess.
     */
    val TAG = "HttpClient# "

    private val baseUrl: String
    val interceptors: List<Interceptor>

    val url: String
    /**
     * This is the same map object the builder fills, not a copy, so later params() calls on that
     * builder also change this client's params.
     */
    val params: Map<String, Any>

    companion object {
        // Created on the first buildClient call as a 50 MiB (52,428,800-byte) cache in the app
        // cache directory's http_cache folder. ApplicationCache must already hold an application
        // context by then.
        private val cache by lazy { Cache(File(ApplicationCache.getInstance().applicationContext.cacheDir, "http_cache"), 50 * 1024 * 1024L) }
    }

    /**
     * Uses a default builder: the default base URL, an empty url, no params and no extra
     * interceptors.
     */
    constructor() : this(Builder())

    constructor(builder: Builder) {
        baseUrl = builder.baseUrl
        interceptors = builder.interceptors.toImmutableList()

        url = builder.url
        params = builder.params
    }

    /**
     * Returns a fresh Builder, so none of this client's url, params or interceptors carry over.
     */
    open fun newBuilder(): Builder {
        return Builder()
    }

    /**
     * Both checks must pass, so any 2xx other than 200, such as 201 or 204, counts as failure and
     * the request methods return null.
     */
    fun isResponseSuccess(response: Response<ResponseBody>): Boolean {
        val message = response.message()
        val httpCode = response.code()
        val ok = response.isSuccessful
        LogUtils.d(TAG, "response isSuccessful: $ok, http-code: $httpCode, message: $message .")
        return ok && httpCode == 200
    }

    /**
     * Empty params select the ApiService get overload that takes only the url. Returns null on a
     * failing status or a null body, and also on any Exception thrown while building, sending or
     * parsing.
     */
    suspend inline fun <reified T> get(): T? {
        try {
            var resultObject: T? = null
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val result = if (params.isEmpty()) service.get(url) else service.get(url, params)
            if (isResponseSuccess(result)) {
                val jsonData = result.body()?.string()
                LogUtils.debugD(TAG, "get-jsonData: $jsonData")
                if (null != jsonData) {
                    resultObject = JsonUtils.fromJson<T>(jsonData)
                }
            }
            return resultObject
        } catch (e: Exception) {
            e.printDebugStackTrace()
            return null
        }
    }

    /**
     * Unlike get(), this always passes params, even when they are empty.
     */
    suspend inline fun <reified T> post(): T? {
        try {
            var resultObject: T? = null
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val result = service.post(url, params)
            if (isResponseSuccess(result)) {
                val jsonData = result.body()?.string()
                LogUtils.debugD(TAG, "post-jsonData: $jsonData")
                if (null != jsonData) {
                    resultObject = JsonUtils.fromJson<T>(jsonData)
                }
            }
            return resultObject
        } catch (e: Exception) {
            e.printDebugStackTrace()
            return null
        }
    }

    /**
     * Follows the same path as post() but calls ApiService.upload with the params.
     */
    suspend inline fun <reified T> upload(): T? {
        try {
            var resultObject: T? = null
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val response = service.upload(url, params)
            if (isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(TAG, "upload-jsonData: $jsonData")
                if (null != jsonData) {
                    resultObject = JsonUtils.fromJson<T>(jsonData)
                }
            }
            return resultObject
        } catch (e: Exception) {
            e.printDebugStackTrace()
            return null
        }
    }

    /**
     * Each path becomes one multipart part named files, sent as application/octet-stream under the
     * file's own name, and params are passed alongside the parts. An empty list sends no file
     * parts.
     */
    suspend inline fun <reified T> uploadFile(localFiles: List<String>): T? {
        try {
            var resultObject: T? = null
            val partList = mutableListOf<MultipartBody.Part>()
            localFiles.forEach {
                val file = File(it)
                file.name.run {
                    LogUtils.debugI(TAG, "upload file name: $this")
                }
                val mediaType = "application/octet-stream".toMediaTypeOrNull()
                val requestBody = file.asRequestBody(mediaType)
                partList.add(MultipartBody.Part.createFormData("files", file.name, requestBody))
            }
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val response = service.uploadFile(url, partList, params)
            if (isResponseSuccess(response)) {
                val jsonData = response.body()?.string()
                LogUtils.debugD(TAG, "upload-jsonData: $jsonData")
                if (null != jsonData) {
                    resultObject = JsonUtils.fromJson<T>(jsonData)
                }
            }
            return resultObject
        } catch (e: Exception) {
            e.printDebugStackTrace()
            return null
        }
    }

    /**
     * Requests this client's url and decodes the body to a Bitmap. The result is null when the
     * status check fails, the body is null, the bytes do not decode, or an Exception is caught.
     */
    suspend inline fun fetchImage(): Bitmap? {
        try {
            var bitmap: Bitmap? = null
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val response = service.fetchImage(url)
            if (isResponseSuccess(response)) {
                // decodeStream returns null for bytes it cannot decode. The stream is closed
                // whether or not decoding returns normally.
                response.body()?.byteStream()?.use {
                    bitmap = BitmapFactory.decodeStream(it)
                }
            }
            return bitmap
        } catch (e: Exception) {
            e.printDebugStackTrace()
            return null
        }
    }

    /**
     * Reports the call's canceled flag, read right after cancel().
     */
    private fun <T> cancel(call: Call<T>): Boolean {
        call.cancel()
        return call.isCanceled
    }

    /**
     * Order matters. UserAgentInterceptor is added first, then the caller's application
     * interceptors in list order, then the logger, so the logger sees the request after every
     * earlier application interceptor has changed it.
     */
    fun buildClient(interceptors: List<Interceptor>): OkHttpClient {
        val builder = OkHttpClient().newBuilder()
        // Every client shares the companion's one cache, so its directory and journal are opened once.
        builder.cache(cache)
        builder.addInterceptor(UserAgentInterceptor())

        // network interceptors go to the network layer, all others to the application layer
        interceptors.forEach { interceptor ->
            if (interceptor is NetworkInterceptor) {
                builder.addNetworkInterceptor(interceptor)
            } else {
                builder.addInterceptor(interceptor)
            }
        }
        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines, not headers or bodies; without
        // DEBUG_MODE nothing is logged.
        if (DEBUG_MODE) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }
        builder.addInterceptor(loggingInterceptor)
        builder.retryOnConnectionFailure(true)
        builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
        return builder.build()
    }

    fun buildRetrofit(client: OkHttpClient): Retrofit {
        val builder = Retrofit.Builder()
        // Retrofit rejects a base URL that does not end in a slash; the default one does.
        builder.baseUrl(baseUrl)
        builder.client(client)
        // @PartMap values of type Any need a request body converter; Gson writes them as JSON.
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder.build()
    }

    /**
     * Collects the settings for HttpClient. Each public setter returns the builder, so calls can
     * be chained before build().
     */
    class Builder {
        internal var baseUrl: String = "https://gateway.sdk.example/"
        internal var url: String = ""
        internal val interceptors = mutableListOf<Interceptor>()
        internal val params = mutableMapOf<String, Any>()
        private var bodyType = 2

        fun url(url: String) = apply { this.url = url }

        /**
         * Merges into the existing map: a repeated key keeps the last value, and an empty map
         * changes nothing.
         */
        fun params(params: Map<String, Any> = emptyMap()) = apply { if (params.isNotEmpty()) { this.params.putAll(params) } }

        private fun bodyType(bodyType: Int = 2) = apply { this.bodyType = bodyType }

        /**
         * Appends in order and keeps duplicates. buildClient later sorts them into network or
         * application interceptors by their NetworkInterceptor type.
         */
        fun addInterceptors(interceptors: List<Interceptor> = emptyList()) = apply { if (interceptors.isNotEmpty()) { this.interceptors.addAll(interceptors) } }

        fun build() = HttpClient(this)
    }
}

/**
 * All three timeouts are in seconds and are passed with TimeUnit.SECONDS in buildClient: 15 to
 * connect, 20 to write and 20 to read.
 */
const val DEFAULT_CONNECT_TIMEOUT = 15L
const val DEFAULT_WRITE_TIMEOUT = 20L
const val DEFAULT_READ_TIMEOUT = 20L

/**
 * 以GET方式请求数据
 * @param url String 请求地址
 * @param params Map<String, Any> 请求参数，默认为空
 * @param interceptors List<Interceptor> OkHttp Interceptor
 * @return T? 结果
 */
suspend inline fun <reified T> HttpClient.doGet(
    url: String,
    params: Map<String, Any> = emptyMap(),
    interceptors: List<Interceptor> = emptyList()
) : T? {
    // Only the arguments shape the request. The client comes from a default HttpClient's builder,
    // not from the receiver's url, params or interceptors.
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()

    // Client setup failures, network errors and parse errors all end in null through the catch.
    return try {
        val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
        val apiService = retrofit.create(ApiService::class.java)
        // As in the member get(), empty params call the overload without a params argument.
        val response = if (client.params.isEmpty()) {
            apiService.get(client.url)
        } else {
            apiService.get(client.url, client.params)
        }
        if (client.isResponseSuccess(response)) {
            val jsonData = response.body()?.string()
            LogUtils.debugD(client.TAG, "get-jsonData: $jsonData")
            // A null body skips parsing and yields null.
            jsonData?.fromJsonTo<T>()
        } else {
            null
        }
    } catch (e: Exception) {
        e.printDebugStackTrace()
        null
    }
}

/**
 * 以POST方式请求数据
 * @param url String 请求地址
 * @param params Map<String, Any> 请求参数
 * @param interceptors List<Interceptor> OkHttp拦截器
 * @return T? 结果
 */
suspend inline fun <reified T> HttpClient.doPost(
    url: String,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? {
    // Follows the same path as doGet, but params always go through post(), even when empty.
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()

    return try {
        val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
        val apiService = retrofit.create(ApiService::class.java)
        val response = apiService.post(client.url, client.params)
        if (client.isResponseSuccess(response)) {
            val jsonData = response.body()?.string()
            LogUtils.debugD(client.TAG, "post-jsonData: $jsonData")
            jsonData?.fromJsonTo<T>()
        } else {
            null
        }
    } catch (e: Exception) {
        e.printDebugStackTrace()
        null
    }
}

/**
 * 上传数据
 * @param url 请求地址
 * @param params 请求参数
 * @param interceptors AOP拦截器
 * @return 结果
 */
suspend inline fun <reified T> HttpClient.doUpload(
    url: String,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
) : T? {
    // Mirrors doPost but calls ApiService.upload with the params.
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()

    return try {
        val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
        val apiService = retrofit.create(ApiService::class.java)
        val response = apiService.upload(client.url, client.params)
        if (client.isResponseSuccess(response)) {
            val jsonData = response.body()?.string()
            LogUtils.debugD(client.TAG, "upload-jsonData: $jsonData")
            jsonData?.fromJsonTo<T>()
        }
        else {
            null
        }
    } catch (e: Exception) {
        e.printDebugStackTrace()
        null
    }
}

/**
 * 上传文件
 * @param url 上传地址
 * @param localFiles 本地文件的路径
 * @param params 请求参数
 * @param interceptors OkHttp拦截器
 * @return 结果
 */
suspend inline fun <reified T> HttpClient.doUploadFile(
    url: String,
    localFiles: List<String> ,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? {
    val client = HttpClient()
        .newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()

    return try {
        val partList = mutableListOf<MultipartBody.Part>()
        // Each local path becomes a part named files with type application/octet-stream. An empty
        // list produces no parts, and the request still carries params.
        localFiles.forEach { localFile->
            val file = File(localFile)
            LogUtils.debugI(client.TAG, "upload file name: ${file.name}")
            val body = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData(
                name = "files",
                filename = file.name,
                body = body
            )
            partList.add(part)
        }

        val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
        val apiService = retrofit.create(ApiService::class.java)
        val response = apiService.uploadFile(client.url, partList, client.params)
        if (client.isResponseSuccess(response)) {
            val jsonData = response.body()?.string()
            LogUtils.debugD(client.TAG, "upload-jsonData: $jsonData")
            jsonData?.fromJsonTo<T>()
        } else {
            null
        }
    } catch (e: Exception) {
        e.printDebugStackTrace()
        null
    }
}

//网络访问移到IO线程
/**
 * 请求网络图片到 Bitmap
 * @param imageUrl String 图片网络地址，如：
 *      http://images.example/sample.jpg
 * @return Bitmap? 返回 Bitmap?类型的图片对象
 */
suspend inline fun HttpClient.fetchImage(imageUrl: String) : Bitmap? {
    // The whole request and the bitmap decoding run on Dispatchers.IO, and the result is handed
    // back to the caller's context.
    return withContext(Dispatchers.IO) {
        // Only imageUrl is set, so no params and no extra interceptors apply.
        val client = HttpClient().newBuilder().url(url = imageUrl).build()
        return@withContext try {
            val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
            val apiService = retrofit.create(ApiService::class.java)
            val response = apiService.fetchImage(client.url)
            // A failing status yields null without reading the body.
            if (client.isResponseSuccess(response)) {
                response.body()?.let { body ->
                    // The stream is closed whether or not decoding produced a bitmap, or threw;
                    // decodeStream returns null for data it cannot decode, so the result may be
                    // null even on a successful response.
                    body.byteStream().use { bitStream -> BitmapFactory.decodeStream(bitStream) }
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
