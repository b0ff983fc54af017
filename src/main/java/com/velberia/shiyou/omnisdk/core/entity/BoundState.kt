package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * <p>绑定状态信息</p>
 */
data class BoundState(
    /**
     * 该设备绑定类型
     * 0 : 首次绑定
     * 1 : 绑定
     * 2 : 解绑
     * 3 : 改绑定
     */
    @SerializedName("relate_type")
    val boundType: Int = 0
) : Serializable
