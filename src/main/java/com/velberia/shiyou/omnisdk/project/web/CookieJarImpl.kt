/*
 * Lets OkHttp share the WebView's cookie store: cookies for a request are read from CookieManager,
 * and cookies from a response are written back to it, keyed by the full URL.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.webkit.CookieManager

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * CookieJar 实现
 */
class CookieJarImpl : CookieJar {
    private val cookieManager: CookieManager

    init {
        cookieManager = CookieManager.getInstance()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookie = cookieManager.getCookie(url.toString())
        return if (!cookie.isNullOrEmpty()) {
            // CookieManager returns a single string such as "a=1; b=2"; each piece is parsed
            // against the URL, and pieces that don't parse are dropped.
            cookie.split(";").mapNotNull { Cookie.parse(url, it) }
        } else emptyList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach {
            cookieManager.setCookie(url.toString(), it.toString())
        }
    }

}
