/*
 * Sends the third-party account and guest login requests as suspending POST calls through
 * SDKApiService, each adding the inherited device parameters.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.content.Context
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.SDKApiService

open class LoginEntryModel(context: Context): BaseModel(context) {
    /**
     * Map plus keeps the right-hand value on key clashes, so any deviceParams entry replaces a
     * caller key with the same name.
     */
    suspend fun loginWithThirdPartyAccount(thirdPartyAccountInfoMap: Map<String, Any>): SGResult<LoginResult>? {
        return SDKApiService.post<LoginResult>(
            url = UrlManager.getInstance().sdkUrl.account.channelAccountLogin,
            params = thirdPartyAccountInfoMap + this.deviceParams(),
        )
    }

    /**
     * Guest login sends only android_id, taken from getDeviceId, besides the device parameters.
     */
    suspend fun loginGuest(): SGResult<LoginResult>? {
        return SDKApiService.post<LoginResult>(
            url = UrlManager.getInstance().sdkUrl.account.guestLogin,
            params = mapOf("android_id" to this.getDeviceId()) + this.deviceParams(),
        )
    }
}
