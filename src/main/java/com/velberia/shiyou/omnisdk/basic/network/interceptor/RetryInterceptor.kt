package com.velberia.shiyou.omnisdk.basic.network.interceptor

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.network.interfaces.NetworkInterceptor
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(var maxRetry: Int) : NetworkInterceptor {
    /**
     * The counter is per instance and never reset, so maxRetry caps retries across all requests
     * through this interceptor, not per request.
     */
    private var retryNum = 0
    private val TAG = "RetryInterceptor #"

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()
        var response = chain.proceed(request)
        LogUtils.i(TAG, "retryNum: $retryNum")
        // Only non-2xx responses are retried; an exception from proceed is not caught and ends the
        // loop.
        while (!response.isSuccessful && retryNum < maxRetry) {
            retryNum++
            response = chain.proceed(request)
            LogUtils.i(TAG, "retryNum: $retryNum")
        }
        return response
    }
}
