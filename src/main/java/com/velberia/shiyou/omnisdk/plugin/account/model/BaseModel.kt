/*
 * Builds request parameter maps for account API calls and passes them to SDKApiService, which
 * returns the suspendable results. Every user request merges deviceParams, which reads the device
 * ID cached in shared preferences. When that cache is blank, getDeviceBoundState fetches a new ID
 * from DeviceUtils and stores it, so calling it first can give later requests a filled device_id.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.content.Context

import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.setDeviceId
import com.velberia.shiyou.omnisdk.core.entity.BoundState
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.service.SDKApiService

open class BaseModel(val context: Context) {

    fun getDeviceId() = SharePreferenceUtils.getDeviceId()


    private fun getPhoneModel(): String {
        return DeviceUtils.getPhoneModel()
    }

    /**
     * Because the result is merged on the right with +, these keys replace any same-named keys
     * from the caller's map, so a caller-supplied device_id is overwritten.
     */
    fun deviceParams(): Map<String, Any> {
        return mapOf(
            "client_plat" to "android",
            "phone_model" to getPhoneModel(),
            "device_id" to getDeviceId()
        )
    }

    /**
     * 获取设备绑定状态
     */
    suspend fun getDeviceBoundState(): SGResult<BoundState>? {

        var deviceId = getDeviceId()

        // 本地没有缓存的设备 ID 时重新获取并保存
        if (deviceId.isBlank()) {
            deviceId = DeviceUtils.getDeviceId(context)
            SharePreferenceUtils.setDeviceId(deviceId)
        }

        return SDKApiService.getDeviceBoundState(mapOf("device_id" to deviceId))
    }

    suspend fun getUserInfo(tokenId: String, uid: Long): SGResult<LoginResult>? {
        val params = mapOf("access_token" to tokenId, "uid" to uid) + deviceParams()

        return SDKApiService.getUserInfo(params)
    }

    /**
     * 渠道用户登录
     */
    suspend fun loginWithChannelUser(channelUserInfoMap: Map<String, Any>?): SGResult<LoginResult>? {

        // A null map throws NullPointerException here, before any request is sent.
        val params = channelUserInfoMap!!.plus(deviceParams())

        return SDKApiService.channelAccountLogin(params)
    }
}
