/*
 * Holds a Facebook user's name and tokens and builds the two key maps the plugin reports, one for
 * login and one for account binding.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

data class FacebookUserInfo(
        val id: String,
        var name: String = "",
        var accessToken: String = "",
        var tokenForBusiness: String = ""
) {

    fun getLoginDataMap(): Map<String, Any> {
        // The "uid" value is tokenForBusiness, not id, so callers never see the raw Facebook id
        // here.
        return mapOf(
                "uid" to tokenForBusiness,
                "name" to name,
                "auth_token" to accessToken
        )
    }

    fun getBindDataMap(): Map<String, Any> {
        return mapOf(
                "facebook_id" to tokenForBusiness,
                "nickname" to name,
                "auth_token" to accessToken
        )
    }

}
