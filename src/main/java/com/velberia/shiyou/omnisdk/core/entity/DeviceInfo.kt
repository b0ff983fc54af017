package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 设备信息
 */
data class DeviceInfo(
    @SerializedName("android_id")
    val uniqueId: String = "",//设备ID
) : Serializable
