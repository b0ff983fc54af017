/*
 * Builds the plugin's error pairs of code and message. Each property calls OmniResponseCode.Code
 * with a local code value and moduleId 3, so a new pair is built on every read rather than stored.
 * Account failures use ACCOUNT_CODE; share, social, friend and invite outcomes use SOCIAL_CODE.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

object ResponseCode {

    /**
     * Passed as the module argument of every code built here.
     */
    private const val moduleId = 3

    // ########## Login/Logout ###########
    val failedToLogin: Pair<Int, String> get() {
        return accountStateCode(1)
    }

    val failedToGetUserInfo: Pair<Int, String> get() {
        return accountStateCode(2)
    }

    // ############ share ############
    val failedToShare: Pair<Int, String> get() {
        // Social codes are grouped by tens: 1x share, 2x social info, 3x friend info, 4x invite,
        // with x1 meaning cancel where one exists.
        return socialStateCode(10)
    }

    val sharedContentIsInvalid: Pair<Int, String> get() {
        return socialStateCode(11)
    }

    val facebookSdkFailedToShare: Pair<Int, String> get() {
        return socialStateCode(12)
    }

    val failedToGetSocialInfo: Pair<Int, String> get() {
        return socialStateCode(20)
    }

    val cancelToGetSocialInfo: Pair<Int, String> get() {
        return socialStateCode(21)
    }


    val failedToGetFriendInfo: Pair<Int, String> get() {
        return socialStateCode(30)
    }

    val cancelToGetFriendInfo: Pair<Int, String> get() {
        return socialStateCode(31)
    }

    val failedToInvite: Pair<Int, String> get() {
        return socialStateCode(40)
    }

    val cancelToInvite: Pair<Int, String> get() {
        return socialStateCode(41)
    }

    /* ############################## Method ############################## */
    private fun accountStateCode(codeValue: Int): Pair<Int, String> {
        return OmniResponseCode.Code.ACCOUNT_CODE(codeValue, moduleId)
    }

    private fun socialStateCode(codeValue: Int): Pair<Int, String> {
        return OmniResponseCode.Code.SOCIAL_CODE(codeValue, moduleId)
    }

}
