/*
 * Gzips outgoing request bodies in the OkHttp chain. Requests with no body or with a
 * Content-Encoding header already set pass through as they are. All others get Content-Encoding:
 * gzip and a wrapper body from gzip, which streams the original body through a GzipSink when the
 * body is written.
 */
package com.velberia.shiyou.omnisdk.basic.network.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (request.body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request)
        }
        // 压缩
        request = request.newBuilder().header("Content-Encoding", "gzip")
            .method(request.method, gzip(request.body!!)).build()
        return chain.proceed(request)
    }

    private fun gzip(body: RequestBody): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return body.contentType()
            }

            override fun writeTo(sink: BufferedSink) {
                val bufferedSink = GzipSink(sink).buffer()
                body.writeTo(bufferedSink)
                // Closing the gzip sink writes the gzip trailer into the underlying sink.
                bufferedSink.close()
            }

            override fun contentLength(): Long {
                // The compressed size is unknown before writing, so -1 tells OkHttp that the
                // length is unknown.
                return -1
            }
        }
    }
}
