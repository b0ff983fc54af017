package com.velberia.shiyou.omnisdk.basic.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.JsonUtils.fromJsonTo
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Timeouts in seconds used as defaults for connect, write and read.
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
    // The receiver is ignored: each call builds a fresh HttpClient, so settings on the instance
    // this is called on never reach the request.
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()

    return try {
        // A new OkHttp client and Retrofit instance are built per request, carrying only the
        // interceptors passed to this call.
        val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
        val apiService = retrofit.create(ApiService::class.java)
        // An empty map selects the overload without query parameters.
        val response = if (client.params.isEmpty()) {
            apiService.get(client.url)
        } else {
            apiService.get(client.url, client.params)
        }
        if (client.isResponseSuccess(response)) {
            // The body is read fully as a string; a null body or a non-success status both yield
            // null, so callers cannot tell them apart from a failed parse.
            val jsonData = response.body()?.string()
            LogUtils.debugD(client.TAG, "get-jsonData: $jsonData")
            // The reified T lets fromJsonTo see the target type at runtime; this only works
            // because the function is inline.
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
        // Each path becomes one part named "files"; the file is not checked first, so a missing
        // path surfaces as an exception when the body is written and ends in null.
        localFiles.forEach { localFile->
            val file = File(localFile)
            LogUtils.debugI(client.TAG, "upload file name: ${file.name}")
            // All files are sent as application/octet-stream regardless of their real type.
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
        // The file parts and the params go in the same request; an empty localFiles list still
        // sends the params.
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
    // Decoding runs on the IO dispatcher because the call and BitmapFactory.decodeStream block, so
    // callers may invoke this from the main thread.
    return withContext(Dispatchers.IO) {
        val client = HttpClient().newBuilder().url(url = imageUrl).build()
        return@withContext try {
            val retrofit = client.buildRetrofit(client.buildClient(client.interceptors))
            val apiService = retrofit.create(ApiService::class.java)
            val response = apiService.fetchImage(client.url)
            if (client.isResponseSuccess(response)) {
                response.body()?.let { body ->
                    val bitStream = body.byteStream()
                    val bitmap = BitmapFactory.decodeStream(bitStream)
                    // The stream is closed whether or not decoding produced a bitmap; decodeStream
                    // returns null for data it cannot decode, so the result may be null even on a
                    // successful response.
                    FileUtils.close(bitStream)
                    bitmap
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
