/*
 * Re-sends a request whose response is unsuccessful (status outside 200–299), up to maxRetry extra
 * times. Each failed response is closed before the next try, and the last response is returned.
 */
package com.velberia.shiyou.omnisdk.basic.network.interceptor

import com.velberia.shiyou.omnisdk.basic.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(var maxRetry: Int) : Interceptor {
    private val TAG = "RetryInterceptor #"

    override fun intercept(chain: Interceptor.Chain): Response {
        // The counter is per call, so maxRetry caps the retries of each request.
        var retryNum = 0
        val request = chain.request()
        var response = chain.proceed(request)
        LogUtils.i(TAG, "retryNum: $retryNum")
        // With maxRetry 2, a request that always fails is sent three times. Exceptions thrown by
        // proceed are not retried.
        while (!response.isSuccessful && retryNum < maxRetry) {
            retryNum++
            response.close()
            response = chain.proceed(request)
            LogUtils.i(TAG, "retryNum: $retryNum")
        }
        return response
    }
}
