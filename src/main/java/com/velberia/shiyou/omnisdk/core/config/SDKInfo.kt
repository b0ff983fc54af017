/*
 * Holds the parsed SDKConfigInfo and a string property map as process-wide state. loadConfig must
 * run before any getter or getValue, because both backing fields are lateinit and reading them
 * earlier throws UninitializedPropertyAccessException. The getters read straight through to the
 * config, converting the string flags into Booleans.
 */
package com.velberia.shiyou.omnisdk.core.config

import com.velberia.shiyou.omnisdk.basic.LogUtils

object SDKInfo {
    private const val TAG = "SDKInfo# "
    private lateinit var properties: Map<String, String>
    private lateinit var sdkConfig: SDKConfigInfo


    fun loadConfig(sdkConfigInfo: SDKConfigInfo, properties: Map<String, String>) {
        this.sdkConfig= sdkConfigInfo
        this.properties=properties
        LogUtils.debugD(TAG, "sdkConfig: $sdkConfigInfo")
        LogUtils.debugD(TAG, "properties: $properties")
    }

    /**
     * Returns defaultValue for an empty key, an empty map or an absent key. Otherwise it returns
     * the stored value, which may itself be an empty string.
     */
    fun getValue(key: String, defaultValue: String = ""): String {
        if (key.isEmpty()) {
            LogUtils.debugD(TAG, "String is empty")
            return defaultValue
        }
        if (properties.isNullOrEmpty()) {
            return defaultValue
        }
        return properties[key] ?: defaultValue
    }


    val omniOrientation: String
        get() = sdkConfig.omniOrientation
    val omniBuildNumber: String
        get() = sdkConfig.omniBuildNumber
    val omniAppId: String
        get() = sdkConfig.omniAppId

    val omniSafeApi: String
        get() = sdkConfig.omniHostDomain

    val omniPlanId: String
        get() = sdkConfig.omniPlanId

    val omniChannelName: String
        get() = sdkConfig.omniChannelName

    val omniChannelId: String
        get() = sdkConfig.omniChannelId

    val omniDataChannels: String
        get() = sdkConfig.omniDataChannels

    /**
     * String.toBoolean is true only for "true", ignoring case, so any other text such as "1" or
     * "yes" reads as false.
     */
    val isRequestPermission: Boolean
        get() = sdkConfig.omniRequestPermission.toBoolean()
    val isMustPermission: Boolean
        get() = sdkConfig.omniMustPermission.toBoolean()

    val isDebug:Boolean
    get()=sdkConfig.debugMode.toBoolean()

    val omniNotifyUrl:String
    get()=sdkConfig.omniNotifyUrl

}
