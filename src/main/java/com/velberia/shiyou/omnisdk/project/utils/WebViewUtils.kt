/*
 * Attaches the signed-in user's identifiers as cookies to WebView pages whose host is in a fixed
 * list of domains, after clearing the old values. injectCookie first checks the URL's host against
 * the list. It then starts a background coroutine that enables cookies, calls clearCookies to
 * expire the old values on every listed domain, writes fresh ones scoped to the page's host, and
 * persists the store. Persisting uses CookieManager.flush when is21OrHigher is true and
 * CookieSyncManager otherwise, which is why that manager is created first on the other branch.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.db.getUser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * webView 工具类
 *
 */
object WebViewUtils {
    private const val TAG = "WebViewUtils# "

    //将此域名设置为cookie携带域名
    private val cookieDomains = arrayOf(
        "studio-one.example",
        "studio-two.example",
        "studio-three.example",
        "studio-four.example",
        "studio-five.example"
    )

    /**
     * A fixed moment in the past; a cookie set with an expiry that has already passed is removed
     * by the cookie store, so clearCookies uses this value to delete cookies.
     */
    private const val COOKIE_EXPIRES_TIME = "Mon, 17 Oct 1970 10:47:11 UTC;"

    private fun getHostFromUrl(url: String): String {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "synCookies the url is empty.")
            return ""
        }
        val uri = Uri.parse(url)
        // A URL with no host part, such as a relative path, yields an empty string, which
        // isWhiteListHost then rejects.
        return uri.host ?: ""
    }

    /**
     * 是否携带 Cookie 请求
     */
    private fun isWhiteListHost(host: String): Boolean {
        if (TextUtils.isEmpty(host)) {
            LogUtils.e(TAG, "isWhiteListHost: the host is empty.")
            return false
        }
        cookieDomains.forEach {
            // Matches the domain itself or any of its subdomains: "pay.studio-one.example" passes,
            // while "xstudio-one.example" fails because the suffix must start with a dot.
            if (host == it || host.endsWith(".$it")) {
                return true
            }
        }
        return false
    }

    private suspend fun getWebUserInfoParams(context: Context): List<String> {
        // With no stored user the list is empty, so injectCookie only clears the old cookies and
        // sets none.
        val user = getUser(context) ?: return emptyList()
        return listOf(
            "cpUid=" + user.cpUid,
            "uid=" + user.authUserId,
            "sgToken=" + user.tokenId
        )
    }

    /**
     * 注入Cookie
     */
    fun injectCookie(context: Context, url: String) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "injectCookie: the url is empty.")
            return
        }
        val host = getHostFromUrl(url)
        if (!isWhiteListHost(host)) {
            LogUtils.w(TAG, "injectCookie:Url is not in the white list,do NOT inject cookie.")
            return
        }
        try {
            CoroutineScope(Dispatchers.IO).launch {
                LogUtils.debugD(TAG, "injectCookie start.")
                if (!PlatformUtils.is21OrHigher()) {
                    CookieSyncManager.createInstance(context)
                }
                CookieManager.getInstance().apply {
                    setAcceptCookie(true)//true cookie有效
                    // Clearing runs before the new values are written so that a previous user's
                    // values can't remain on any listed domain.
                    clearCookies(this)
                    for (cookie in getWebUserInfoParams(context)) {
                        // Each cookie expires 10800 * 1000 ms (three hours) from now and is built
                        // like "uid=42; Domain=pay.studio-one.example; expires=<UTC time>".
                        val cookieBuilder = StringBuilder()
                        cookieBuilder.append(cookie)
                            .append("; Domain=")
                            .append(host)
                            .append("; expires=")
                            .append(TimeUtils.timeToUTC(System.currentTimeMillis() + 10800 * 1000L))
                        setCookie(host, cookieBuilder.toString())
                    }
                    if (PlatformUtils.is21OrHigher()) {
                        flush()
                    } else {
                        CookieSyncManager.getInstance().sync()
                    }
                }
                LogUtils.debugD(TAG, "injectCookie end.")
            }

        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
    }

    /**
     * 清除掉不需要保存的Cookie
     */
    fun clearCookies(cookieManager: CookieManager) {
        cookieDomains.forEach {
            cookieManager.setCookie(it, "uid=; Domain=" + it + "; expires=" + COOKIE_EXPIRES_TIME)
            cookieManager.setCookie(it, "cpUid=; Domain=" + it + "; expires=" + COOKIE_EXPIRES_TIME)
            cookieManager.setCookie(it, "sgToken=; Domain=" + it + "; expires=" + COOKIE_EXPIRES_TIME)
            // Persisting runs once per listed domain, after that domain's three expiring cookies
            // are written.
            if (PlatformUtils.is21OrHigher()) cookieManager.flush()
            else CookieSyncManager.getInstance().sync()
        }
    }
}
