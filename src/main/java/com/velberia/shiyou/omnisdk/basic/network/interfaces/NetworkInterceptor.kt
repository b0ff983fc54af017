/*
 * Adds nothing to OkHttp's Interceptor; it only gives implementers a distinct type.
 */
package com.velberia.shiyou.omnisdk.basic.network.interfaces

import okhttp3.Interceptor

interface NetworkInterceptor : Interceptor {
}
