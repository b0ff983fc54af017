/*
 * Builds comma-separated Facebook field lists and turns returned user JSON into SocialInfo or
 * FriendInfo, driven by SDKInfo configuration values. Each config reader tries an Sg-prefixed key
 * first and uses the Omni-prefixed key only when the first is blank. Both field-list builders
 * always put id and name first. The two converters return null when a JSON type mismatch raises
 * JSONException.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.FriendInfo
import com.velberia.shiyou.omnisdk.core.entity.SocialInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * 是否需要获取性别信息
 */
fun needGenderInfo(): Boolean {
    // This is a substring check on the raw configured string, so "gender" anywhere (e.g.
    // "birthday,gender") yields true, and a blank config yields false.
    return SDKInfo.getSocialInfo().run {
        this.isNotEmpty() && contains("gender")
    }
}

// -------------------------------- 追加 --------------------------------

/** 默认获取信息（id、名字） */
private const val FACEBOOK_GET_FRIEND_DEFAULT_CONFIG = "id,name"

/**
 * 社交信息
 */
fun SDKInfo.getSocialInfo(): String {
    return getValue("SgSocailInfos").ifBlank { getValue("OmniSocialInfo") }
}

/**
 * 好友信息
 */
fun SDKInfo.getFriendInfo(): String {
    return getValue("SgFriendInfos").ifBlank { getValue("OmniFriendInfo") }
}

/**
 * 是否需要Facebook好友信息（一般情况下为否）
 */
fun SDKInfo.isNeedFacebookFriendInfo(): Boolean {
    var isNeedFriendsInfo = getValue("SgNeedFriendsInfo")
    if (isNeedFriendsInfo.isBlank()) {
        isNeedFriendsInfo = getValue("OmniNeedFriendsInfo")
    }
    // Kotlin toBoolean is true only for "true" in any letter case, so "yes" or "1" yield false, as
    // do values missing under both keys.
    return if (isNeedFriendsInfo.isNotEmpty()) {
        isNeedFriendsInfo.toBoolean()
    } else {
        false
    }
}

/**
 * Facebook 游戏好友信息（`id`、`name`，其余由配置的好友信息决定）
 */
internal fun getFacebookInformationConfig(): String {
    val friendInfo = SDKInfo.getFriendInfo()
    // Example: friend config "picture,email" gives "id,name,picture,email"; empty config gives
    // just "id,name". Unlike getSocialInfo, entries here are not rewritten.
    return if (TextUtils.isEmpty(friendInfo)) {
        FACEBOOK_GET_FRIEND_DEFAULT_CONFIG
    } else {
        "$FACEBOOK_GET_FRIEND_DEFAULT_CONFIG,$friendInfo"
    }
}

/**
 * Facebook用户管理信息
 * 根据传入的（如：`birthday,gender,location`）;
 * 加上固定的 id、name
 */
internal fun getSocialInfo(): String {
    return with(SDKInfo.getSocialInfo()) {
        var result = FACEBOOK_GET_FRIEND_DEFAULT_CONFIG
        if (isNotEmpty()) {
            val sbInfo = StringBuilder()
            sbInfo.append(FACEBOOK_GET_FRIEND_DEFAULT_CONFIG)
            // Entries are appended in order, and only an entry exactly equal to "picture" is
            // rewritten, so "birthday,picture" becomes "id,name,birthday,picture.type(large)".
            for (item in split(Regex(",")).toTypedArray()) {
                val value = if ("picture" == item) {
                    "picture.type(large)"
                } else {
                    item
                }
                sbInfo.append(",")
                sbInfo.append(value)
            }
            result = sbInfo.toString()
        }
        result
    }
}

/**
 * 转成社交
 */
internal fun convertToSocial(jsonObject: JSONObject): SocialInfo? {
    try {
        val id = jsonObject.optString("id")
        val name = jsonObject.optString("name")
        var height = ""
        var url = ""
        var width = ""
        // getJSONObject throws JSONException if picture or data is present but not an object, and
        // the catch below turns that into a null result.
        if (jsonObject.has("picture") && jsonObject.getJSONObject("picture").has("data")) {
            val dataObj = jsonObject.getJSONObject("picture").getJSONObject("data")
            if (dataObj.has("height")) {
                height = dataObj.getString("height")
            }
            if (dataObj.has("url")) {
                url = dataObj.getString("url")
            }
            if (dataObj.has("width")) {
                width = dataObj.getString("width")
            }
        }
        var gender = ""
        if (jsonObject.has("gender")) {
            gender = jsonObject.getString("gender")
        }
        // Picture fields that are absent stay empty strings before toSafeInt(0), and a missing
        // gender stays empty.
        return SocialInfo(id, url, width.toSafeInt(0), height.toSafeInt(0), gender, name)
    } catch (e: JSONException) {
        e.printDebugStackTrace()
    }
    return null
}

/**
 * 转成游戏好友
 *
 */
internal fun convertToFriend(jsonObject: JSONObject): FriendInfo?{
    try {
        val id = jsonObject.optString("id")
        val name = jsonObject.optString("name")
        var url = ""
        var height = ""
        var width = ""
        // Picture parsing matches convertToSocial, except that url is read with optString and no
        // gender is extracted for friends.
        if (jsonObject.has("picture") && jsonObject.getJSONObject("picture").has("data")) {
            val dataObject = jsonObject.getJSONObject("picture").getJSONObject("data")
            if (dataObject.has("url")) {
                url = dataObject.optString("url")
            }
            if (dataObject.has("height")) {
                height = dataObject.getString("height")
            }
            if (dataObject.has("width")) {
                width = dataObject.getString("width")
            }
        }
        return FriendInfo(id, url, width.toSafeInt(0), height.toSafeInt(0), name)
    } catch (e: JSONException) {
        e.printDebugStackTrace()
    }
    return null
}
