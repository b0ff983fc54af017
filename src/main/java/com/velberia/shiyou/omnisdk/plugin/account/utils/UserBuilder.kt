/*
 * Collects account fields in mutable properties, fills them from an existing User, a LoginResult
 * or a UserInfo, and build passes them into a new User. populatedWithLoginResult copies the
 * access-token fields first and then hands userInfo to populatedWithUserInfo. Each populate or
 * update method returns the same builder, so calls can be chained. Most copies are guarded, so a
 * zero, negative or blank incoming value leaves the current field as it was, and a later call
 * overrides an earlier one only with non-empty values.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.entity.UserInfo

/**
 * userType defaults to 0 and seeds type.
 */
class UserBuilder(userType: Int = 0) {

    var authUserId: String = ""
    var cpUid: String = ""
    var type: Int = userType
    var isLatest: Boolean = true
    var tokenId: String = ""
    var showName: String = ""
    var email: String = ""
    var password: String = ""
    var phone: String = ""
    var extChannelJson: String = ""

    var tokenCreateTimestamp: Long = 0
    var tokenExpireTimestamp: Long = 0
    var isNew: Boolean = false

    /**
     * Copies every User field except isLatest, which keeps its default of true.
     */
    constructor(user: User) : this(user.type) {
        this.authUserId = user.authUserId
        this.cpUid = user.cpUid
        this.tokenId = user.tokenId
        this.tokenCreateTimestamp = user.tokenCreateTimestamp
        this.tokenExpireTimestamp = user.tokenExpireTimestamp
        this.isNew = user.isNew
        this.showName = user.showName
        this.email = user.email
        this.password = user.password
        this.phone = user.phone
        this.extChannelJson = user.extChannelJson
    }

    fun populatedWithLoginResult(loginResult: LoginResult): UserBuilder {
        loginResult.accessToken?.run {
            // Numeric ids become strings only when positive; a uid of 0 keeps whatever authUserId
            // was already set.
            if (uid > 0) {
                authUserId = uid.toString()
            }
            if (id.isNotBlank()) {
                tokenId = id
            }
            if (createTime > 0) {
                tokenCreateTimestamp = createTime
            }
            if (expireTime > 0) {
                tokenExpireTimestamp = expireTime
            }
            // Unlike the guarded fields, isNew is always overwritten whenever an access token is
            // present.
            isNew = newUser
        }
        // Runs even when accessToken is null, so user info alone can still populate the builder.
        loginResult.userInfo?.run { populatedWithUserInfo(this) }
        return this
    }

    fun populatedWithUserInfo(userInfo: UserInfo): UserBuilder {
        if (userInfo.cpUid > 0) {
            cpUid = userInfo.cpUid.toString()
        }
        if (userInfo.showName.isNotBlank()) {
            showName = userInfo.showName
        }
        // A phone of 0 leaves the existing phone unchanged; a positive number is stored as its
        // decimal string.
        if (userInfo.phone > 0) {
            phone = userInfo.phone.toString()
        }
        userInfo.extData?.let {
            // A present extData replaces extChannelJson with its JSON serialization.
            extChannelJson = JsonUtils.toJson(it)
        }
        return this
    }

    /**
     * authUserId and type are copied even when blank or zero, while isNew is reset to false and
     * isLatest to true.
     */
    fun updateUser(loggedInUser: User): UserBuilder {
        authUserId = loggedInUser.authUserId
        isNew = false
        isLatest = true
        type = loggedInUser.type
        if (loggedInUser.cpUid.isNotBlank()) {
            cpUid = loggedInUser.cpUid
        }
        if (loggedInUser.tokenId.isNotBlank()) {
            tokenId = loggedInUser.tokenId
        }
        if (loggedInUser.tokenCreateTimestamp > 0) {
            tokenCreateTimestamp = loggedInUser.tokenCreateTimestamp
        }
        if (loggedInUser.tokenExpireTimestamp > 0) {
            tokenExpireTimestamp = loggedInUser.tokenExpireTimestamp
        }
        if (loggedInUser.showName.isNotBlank()) {
            showName = loggedInUser.showName
        }
        if (loggedInUser.email.isNotBlank()) {
            email = loggedInUser.email
        }
        if (loggedInUser.password.isNotBlank()) {
            password = loggedInUser.password
        }
        if (loggedInUser.phone.isNotBlank()) {
            phone = loggedInUser.phone
        }
        if (loggedInUser.extChannelJson.isNotBlank()) {
            extChannelJson = loggedInUser.extChannelJson
        }
        return this
    }

    /**
     * Arguments are positional, so their order must match the User constructor's parameter order.
     */
    fun build(): User {
        return User(
            authUserId,
            cpUid,
            type,
            isLatest,
            tokenId,
            tokenCreateTimestamp,
            tokenExpireTimestamp,
            isNew,
            showName,
            email,
            password,
            phone,
            extChannelJson
        )
    }
}
