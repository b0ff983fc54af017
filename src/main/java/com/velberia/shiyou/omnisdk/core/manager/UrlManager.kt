/*
 * Builds the SDK's server endpoint set from SDKInfo.omniSafeApi. Each read of sdkUrl, or
 * getSdkUrl, which returns it, creates a new SdkUrl from the host current at that moment; nothing
 * is cached. Callers pick account, pay or function endpoints from the nested data classes. The
 * third-party bind URL is a template that must be filled with populated.
 */
package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * Server endpoints of the SDK. Each URL is SDKInfo.omniSafeApi plus a fixed path, built when it is
 * read, so the addresses follow the config loaded at application start.
 */
class UrlManager private constructor() {

    /**
     * Holder-object singleton; Java code uses the instance field or getInstance().
     */
    companion object {
        @JvmField
        val instance: UrlManager = SingletonHolder.holder

        @JvmStatic
        fun getInstance(): UrlManager = instance
    }

    private object SingletonHolder {
        val holder = UrlManager()
    }

    val sdkUrl: SdkUrl
        /**
         * The JvmName makes the Java getter sdkUrl(), which avoids a JVM signature clash with the
         * explicit getSdkUrl() function below.
         */
        @JvmName("sdkUrl")
        get() {
            // The host is read once per call, so all URLs in one SdkUrl share it; with host H,
            // guestLogin becomes H/account/guestLogin.
            val host = SDKInfo.omniSafeApi
            return SdkUrl(
                account = AccountUrl(
                    deviceBoundState = "$host/account/deviceBoundState",
                    guestLogin = "$host/account/guestLogin",
                    userInfo = "$host/account/userInfo",
                    channelAccountLogin = "$host/account/channelAccountLogin",
                    emailAccountLogin = "$host/account/emailAccountLogin",
                    emailAccountReg = "$host/account/emailAccountReg",
                    getVerificationCode = "$host/account/getVerificationCode",
                    checkVerificationCode = "$host/account/checkVerificationCode",
                    resetPassword = "$host/account/resetPassword",
                    bindEmailAccount = "$host/account/bindEmailAccount",
                    bindThirdPartyAccount = "$host/account/bindThirdPartyAccount/$AUTH_TYPE_PLACEHOLDER",
                    logout = "$host/account/logout",
                ),
                pay = PayUrl(
                    order = "$host/pay/order",
                    channelPayNotify = "$host/pay/channelPayNotify",
                    saveChannelOrderId = "$host/pay/saveChannelOrderId",
                ),
                function = FunctionUrl(
                    channelParams = "$host/function/channelParams",
                    crash = "$host/function/crash",
                ),
            )
        }

    /**
     * Java-style accessor for the same freshly built SdkUrl.
     */
    fun getSdkUrl(): SdkUrl = sdkUrl
}

/**
 * Private to this file; only populated replaces it.
 */
private const val AUTH_TYPE_PLACEHOLDER = "{auth_type}"

/**
 * Fills the auth type into a URL template such as AccountUrl.bindThirdPartyAccount.
 */
fun String.populated(authType: String): String = replace(AUTH_TYPE_PLACEHOLDER, authType)

/**
 * Data classes, so two SdkUrl values built from the same host compare equal.
 */
data class SdkUrl(val account: AccountUrl, val pay: PayUrl, val function: FunctionUrl)

data class AccountUrl(
    val deviceBoundState: String,
    val guestLogin: String,
    val userInfo: String,
    val channelAccountLogin: String,
    val emailAccountLogin: String,
    val emailAccountReg: String,
    val getVerificationCode: String,
    val checkVerificationCode: String,
    val resetPassword: String,
    val bindEmailAccount: String,
    val bindThirdPartyAccount: String,
    val logout: String,
)

/**
 * Pay endpoints: order creation, channel pay notification and saving the channel order id.
 */
data class PayUrl(val order: String, val channelPayNotify: String, val saveChannelOrderId: String)
