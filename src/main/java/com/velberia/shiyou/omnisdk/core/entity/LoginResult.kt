/*
 * Holds a login response read by Gson: access token, user info and a certification string.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson accepts the token under either "access_token" or "accesstoken".
 */
data class LoginResult(
    @SerializedName(value = "access_token", alternate = ["accesstoken"]) val accessToken: AccessToken?,
    @SerializedName(value = "userinfo") val userInfo: UserInfo?,
    val certification: String = ""
) : Serializable
