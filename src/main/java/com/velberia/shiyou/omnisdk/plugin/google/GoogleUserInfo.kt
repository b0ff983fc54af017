/*
 * Holds the id, display name and ID token of a signed-in Google account and exposes them as two
 * maps with different key names, one for login and one for account binding.
 */
package com.velberia.shiyou.omnisdk.plugin.google

/**
 * Google账号信息
 *
 * @property id Google用户id
 * @property name 用户名
 * @property token  [idToken] [String]
 */
data class GoogleUserInfo(val id: String, var name: String = "", var token: String = "") {
    fun getLoginDataMap(): Map<String, Any> {
        return mapOf(
            "uid" to id,
            "name" to name,
            "auth_token" to token,
        )
    }

    fun getBindDataMap(): Map<String, Any> {
        return mapOf(
            "google_user_id" to id,
            "google_nickname" to name,
            "id_token" to token,
        )
    }
}
