/*
 * Helpers that test a possibly null User for auto-login and token freshness, and that build User
 * objects through UserBuilder. A builder starts from a type code or an existing User, and its
 * fields are then filled from a LoginResult or a UserInfo.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.toSecretContent
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.entity.UserInfo

fun User?.canAutoLogin(): Boolean {
    return this != null && tokenId.isNotBlank() && authUserId.isNotBlank()
}

fun User?.isTokenValid(): Boolean {
    // tokenExpireTimestamp is in seconds and is scaled to milliseconds to compare with the clock,
    // e.g. 100 becomes 100000 ms.
    return this != null && tokenId.isNotBlank() && tokenExpireTimestamp * 1000 > System.currentTimeMillis()
}

fun User.isNotGuestUser(): Boolean {
    // 1 = guest user type
    return type != 1
}

fun buildGuestUserWithLoginResult(loginResult: LoginResult): User {
    // Type 1 is the guest type, as isNotGuestUser shows.
    return UserBuilder(1).apply {
        populatedWithLoginResult(loginResult)
    }.build()
}

fun buildChannelUserWithLoginResult(
    type: Int,
    channelUserInfo: String,
    loginResult: LoginResult
): User {
    return UserBuilder(type).apply {
        // A blank channel string leaves extChannelJson at the builder's own value.
        if (channelUserInfo.isNotBlank()) {
            extChannelJson = channelUserInfo
        }
        populatedWithLoginResult(loginResult)
    }.build()
}

fun buildEmailUserWithLoginResult(
    accountEmail: String,
    accountPassword: String,
    loginResult: LoginResult
): User {
    // 2 = email user type
    return UserBuilder(2).apply {
        email = accountEmail
        // The password goes through toSecretContent before it is stored on the builder.
        password = accountPassword.toSecretContent()
        populatedWithLoginResult(loginResult)
    }.build()
}

fun buildSilentUserWithUserInfo(user: User, userInfo: UserInfo): User {
    // Starts from the existing user's fields, so only what populatedWithUserInfo sets is replaced.
    return UserBuilder(user).apply {
        populatedWithUserInfo(userInfo)
    }.build()
}
