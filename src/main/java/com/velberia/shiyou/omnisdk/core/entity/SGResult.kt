package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 接口返回的结果实体类
 * @param result T
 * @property reason String
 * @property code Int
 */
data class SGResult<T>(
    @SerializedName(value = "result", alternate = ["data"])
    val result: T? = null,
    @SerializedName(value = "reason", alternate = ["msg"])
    val reason: String = "unknown",
    val code: Int = -606)
    :
    Serializable
