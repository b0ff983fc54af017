/*
 * Sets the User-Agent header on every request to a string rebuilt each time: a system agent, a
 * space, then a fixed okhttp token and omniUserAgent. The system agent is the http.agent property
 * when that is non-empty. Otherwise it is built from the device model, OS release, build display
 * id and locale, then reduced to printable ASCII.
 */
package com.velberia.shiyou.omnisdk.basic.network.interceptor

import android.os.Build
import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.omniUserAgent
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * User-Agent 拦截器
 * **/
class UserAgentInterceptor : Interceptor {

    /**
     * header() replaces any User-Agent the caller set instead of adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(
            request.newBuilder()
                .header("User-Agent", getCurrentUserAgent())
                .build()
        )
    }


    private fun getCurrentUserAgent(): String {
        val userAgentBuilder = StringBuilder()
        userAgentBuilder.append(getSystemUserAgent())
        userAgentBuilder.append(" ")
        userAgentBuilder.append("okhttp/4.9.0 $omniUserAgent")
        return userAgentBuilder.toString()
    }


    /**
     * The http.agent value is returned as it is. Only the fallback, shaped 'model; release;
     * display; lang-country', goes through filterNonAsciiString.
     */
    private fun getSystemUserAgent(): String {
        try {
            val userAgent = System.getProperty("http.agent")
            if (!TextUtils.isEmpty(userAgent)) {
                return userAgent!!
            }
        } catch (e: Throwable) {
            LogUtils.debugE("UserAgentInterceptor", "getCurrentUserAgent system e:" + e.message)
        }
        val sb = StringBuilder()
        try {
            val model = Build.MODEL
            if (model.isNotEmpty()) {
                sb.append(model)
            }
            // Separators are appended even for empty fields, so every slot keeps its place.
            sb.append("; ")

            val version = Build.VERSION.RELEASE
            if (version.isNotEmpty()) {
                sb.append(version)
            } else {
                sb.append("1.0")
            }
            sb.append("; ")

            var buildId = Build.DISPLAY
            if (buildId.isNotEmpty()) {
                val maxLength = 48
                // Ids longer than 48 chars are cut to 48 and followed by '...', so a 60-char id
                // yields 51 chars.
                if (buildId.length > maxLength) {
                    buildId = buildId.substring(0, maxLength)
                    sb.append(buildId)
                    sb.append("...")
                } else {
                    sb.append(buildId)
                }
            }
            sb.append("; ")

            val defaultLocale = Locale.getDefault()
            val language = defaultLocale.language.lowercase()
            sb.append(language)
            val country = defaultLocale.country
            sb.append("-")
            sb.append(country.lowercase())
        } catch (e: Throwable) {
            LogUtils.debugE("UserAgentInterceptor", "getCurrentUserAgent custom e:" + e.message)
        }

        val userAgent = sb.toString()

        // 除去所有非 Ascii 码字符
        return filterNonAsciiString(userAgent)
    }

    /**
     * 过滤特殊字符
     */
    private fun filterNonAsciiString(userAgent: String): String {
        // Keeps only chars 0x20 to 0x7E, the printable ASCII range, so tabs, newlines and
        // non-Latin letters are dropped.
        val sb = java.lang.StringBuilder()
        var ch: Char
        val length = userAgent.length
        for (i in 0 until length) {
            ch = userAgent[i]
            if (ch >= '\u0020' && ch <= '\u007E') {
                sb.append(ch)
            }
        }
        return sb.toString()
    }
}
