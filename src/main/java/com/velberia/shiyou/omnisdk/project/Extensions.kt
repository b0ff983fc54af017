/*
 * Payment and order helpers: two suspend calls post payment data to SDK server endpoints through
 * SDKApiService and HttpProxy, and map extensions assemble create-order parameters.
 * buildCreateOrderParams routes every value through addParam, which drops nulls and empty strings,
 * then calls addExtInfo, which adds channel extra info only when a channel is present.
 * isProductNotCorrect checks four of the product fields that those parameters use.
 */
package com.velberia.shiyou.omnisdk.project

import android.content.Context
import android.os.Build

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.SDKApiService

/**
 * 上传支付成功回调
 */
suspend fun notifyServerChannelPayed(payResponse: Map<String, Any>): Boolean {
    // Any exception from the request is printed and turned into false, so callers only see success
    // or failure.
    return try {
        val result = SDKApiService.request<SGResult<Any>>(emptyList()) {
            HttpProxy.run {
                url(UrlManager.getInstance().getSdkUrl().pay.channelPayNotify)
                params(addDefault(payResponse))
            }
        }
        // Success means only that a result object came back; its contents are not inspected.
        return result != null
    } catch (e: Exception) {
        e.printDebugStackTrace()
        false
    }
}

/**
 * 发送渠道方订单号
 * */
suspend fun saveChannelOrderId(payResponse: Map<String, Any>): SGResult<Any>? {
    return try {
        SDKApiService.request<SGResult<Any>>(emptyList()) {
            HttpProxy.run {
                url(UrlManager.getInstance().getSdkUrl().pay.saveChannelOrderId)
                params(addDefault(payResponse))
            }
        }
    } catch (e: Exception) {
        // Failures are reported as null, the same way a missing result would be.
        e.printDebugStackTrace()
        null
    }
}

/**
 * 生成设备型号
 */
fun buildDeviceModel() = Build.MODEL + ",${Build.VERSION.RELEASE}"

/**
 * 渠道支付扩展参数
 */
fun MutableMap<String, Any>.addExtInfo() {
    ChannelManager.getInstance().channel?.let {
        addParam("channel_ext_info", it.getChannelPayExtInfo())
    }
}

fun MutableMap<String, Any>.addParam(name: String, value: Any?) {
    with(value) {
        // Null values and empty strings are skipped, so the key stays absent instead of being sent
        // blank; every other value, including whitespace-only strings, is put.
        if (this == null) return
        if (this is String && this.isEmpty()) return
        put(name, this)
    }
}

/**
 * True when any of productId, productDesc, serverId or roleId is null or empty.
 */
fun isProductNotCorrect(product: Product) = product.productId.isNullOrEmpty()
        || product.productDesc.isNullOrEmpty()
        || product.serverId.isNullOrEmpty()
        || product.roleId.isNullOrEmpty()


fun MutableMap<String, Any>.buildCreateOrderParams(
    context: Context,
    user: User,
    product: Product
) {
    addParam("device_id", SharePreferenceUtils.getDeviceId())
    addParam("client_plat", "android")
    addParam("phone_model", buildDeviceModel())
    addParam("uid", user.authUserId)
    addParam("cp_uid", user.cpUid)
    addParam("server_id", product.serverId)
    addParam("role_id", product.roleId)
    addParam("goods_id", product.productId)
    addParam("pay_description", product.productDesc)
    addParam("access_token", user.tokenId)
    addParam("notify_cp_url", product.gameCallbackUrl)
    addParam("cp_order_id", product.gameTradeNo)
    addParam("order_type", SDKInfo.getValue("payChannelCode"))
    //开始设置渠道支付扩展参数
    addExtInfo()
}
