/*
 * Loads WebView pages while copying the app's cookies into them and serving most requests through
 * OkHttp. onPageStarted calls WebViewUtils.injectCookie with the page URL. Both
 * shouldInterceptRequest overloads send GET requests for URLs other than empty or file URLs to
 * handleRequestOkHttp. Its client stores cookies in the WebView's CookieManager through
 * CookieJarImpl. Links with the sms scheme are handed to the system instead of being loaded, and
 * retry sets OkHttp's retryOnConnectionFailure on every client built.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.RequiresApi
import androidx.webkit.WebViewClientCompat

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.project.utils.WebViewUtils

import java.util.concurrent.TimeUnit

import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * WebViewClient实现
 */
open class WebViewClientImpl(val context: Context, var retry: Boolean = false) :
    WebViewClientCompat() {
    private val tag = "WebkitUtils# "

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (view != null && url != null) WebViewUtils.injectCookie(view.context, url)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        //不是http触发的返回
        return if (isNotHttpUrl(request?.url.toString())) {
            // Empty URLs and file URLs are left to the WebView's default handling.
            super.shouldInterceptRequest(view, request)
        } else if (request!!.method != "GET") {
            // Only GET is re-sent through OkHttp (with the page's headers); another method carries
            // a body that the request doesn't expose, so the WebView sends it itself. (super would
            // hand it to the url overload below, which re-sends it.)
            null
        } else {
            handleRequestOkHttp(view, request.url.toString(), request.requestHeaders)
        }
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return if (isNotHttpUrl(url)) {
            super.shouldInterceptRequest(view, url)
        } else {
            // Used where only the URL is given, so no page headers are forwarded and the request
            // is sent as a GET.
            handleRequestOkHttp(view, url!!)
        }
    }


    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // Both overloads share handleUri, so sms links are handled the same way on every API
        // level.
        if (handleUri(uri)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (handleUri(uri)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun handleUri(uri: Uri): Boolean {
        LogUtils.debugI(tag, "handleUri: $uri")
        if (uri.scheme.equals("sms", ignoreCase = true)) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_SENDTO
                intent.data = uri
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.debugE(tag, "handleUri: host sms intent exception $e")
            }
            // Returns true even when starting the intent fails, so the WebView never tries to load
            // the sms link itself.
            return true
        }
        return false
    }


    private fun isNotHttpUrl(url: String?): Boolean {
        // Only empty and file URLs count here. Any other non-http scheme reaches OkHttp, whose
        // Request.Builder rejects it, and the caught exception leaves that request to the WebView.
        return url.isNullOrEmpty()
                || url.startsWith("file://")
    }


    private fun handleRequestOkHttp(view: WebView?, url: String, headers: Map<String, String> = emptyMap()): WebResourceResponse? {
        view ?: return null
        try {
            // Builds a new client for each request and sends it synchronously on the thread that
            // called shouldInterceptRequest, forwarding the page's headers when they are given.
            val call = buildClient().newCall(Request.Builder().url(url).headers(headers.toHeaders()).build())
            val response = call.execute()
            if (response.isSuccessful && response.body != null) {
                val contentType: String? = response.header("Content-Type")
                return if (contentType != null) {
                    // For "text/html; charset=utf-8" the parts are "text/html" and "
                    // charset=utf-8", which gives the MIME type "text/html" and the encoding
                    // "utf-8". A value starting with "charset=" takes the other branch instead.
                    if (contentType.indexOf("charset=") > 0) {
                        val contentTypeParts = contentType.split(";")
                        WebResourceResponse(
                            contentTypeParts[0],
                            contentTypeParts[1].split("=")[1].trim(),
                            response.body!!.byteStream()
                        )
                    } else {
                        WebResourceResponse(contentType, null, response.body!!.byteStream())
                    }
                } else {
                    // Without a Content-Type header the body is served as generic binary data with
                    // no encoding.
                    WebResourceResponse(
                        "application/octet-stream",
                        null,
                        response.body!!.byteStream()
                    )
                }
            }
            // Only failed or bodiless responses reach this close; a served body stays open for the
            // WebView to read.
            response.close()
        } catch (e: Exception) {
        }
        // Null tells the WebView to load the resource itself.
        return null
    }

    private fun buildClient(): OkHttpClient {
        val newBuilder = OkHttpClient().newBuilder()
        newBuilder.cookieJar(CookieJarImpl())
        // Connecting times out after 15 seconds, and reads and writes after 20 seconds each.
        newBuilder.retryOnConnectionFailure(retry)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
        return newBuilder.build()
    }
}
