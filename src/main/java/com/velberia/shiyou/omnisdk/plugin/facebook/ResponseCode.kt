package com.velberia.shiyou.omnisdk.plugin.facebook

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

object ResponseCode {

    /**
     * Every code from this object is built with module id 3, which keeps these codes apart from
     * other modules using the same values.
     */
    private const val moduleId = 3

    // ########## Login/Logout ###########
    fun getFailedToLogin(): Pair<Int, String> {
        return accountStateCode(1)
    }

    fun getFailedToGetUserInfo(): Pair<Int, String> {
        return accountStateCode(2)
    }

    // ############ share ############
    fun getFailedToShare(): Pair<Int, String> {
        return socialStateCode(10)
    }

    fun getSharedContentIsInvalid(): Pair<Int, String> {
        return socialStateCode(11)
    }

    fun getFacebookSdkFailedToShare(): Pair<Int, String> {
        return socialStateCode(12)
    }

    fun getFailedToGetSocialInfo() : Pair<Int, String> {
        return socialStateCode(20)
    }

    fun getCancelToGetSocialInfo() : Pair<Int, String> {
        return socialStateCode(21)
    }


    fun getFailedToGetFriendInfo() : Pair<Int, String> {
        return socialStateCode(30)
    }

    fun getCancelToGetFriendInfo() : Pair<Int, String> {
        return socialStateCode(31)
    }

    fun getFailedToInvite() : Pair<Int, String> {
        return socialStateCode(40)
    }

    fun getCancelToInvite() : Pair<Int, String> {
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
