/*
 * Retrofit service whose suspend endpoints each take the request URL through @Url, so absolute
 * URLs bypass the base URL. Each returns the raw Response of ResponseBody for the caller to check
 * and parse. The variants cover GET with or without a query map, form POST, multipart upload and a
 * streamed GET.
 */
package com.velberia.shiyou.omnisdk.basic.network.service

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 *  网络请求服务类
 */
interface ApiService {
    @GET
    suspend fun get(
        @Url fullUrl: String
    ): Response<ResponseBody>

    @GET
    suspend fun get(
        @Url fullUrl: String,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST
    suspend fun post(
        @Url fullUrl: String,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Response<ResponseBody>


    @Multipart
    @POST
    suspend fun upload(
        @Url fullUrl: String,
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): Response<ResponseBody>


    @Multipart
    @POST
    suspend fun uploadFile(
        @Url fullUrl: String,
        @Part parts: List<MultipartBody.Part>,
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): retrofit2.Response<ResponseBody>

    @Streaming
    @GET
    suspend fun fetchImage(@Url imageUrl: String): retrofit2.Response<ResponseBody>
}
