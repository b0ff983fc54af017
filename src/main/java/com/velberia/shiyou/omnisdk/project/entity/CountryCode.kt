/*
 * Response wrapper with a numeric code, a message and an optional CodeData, which Gson reads from
 * the JSON key data.
 */
package com.velberia.shiyou.omnisdk.project.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CountryCode(
        val code: Int,
        val msg: String,
        @SerializedName("data")
        val `codeData`: CodeData?
):Serializable
