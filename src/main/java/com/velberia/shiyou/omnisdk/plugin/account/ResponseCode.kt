/*
 * Defines the account module's response codes. Success and network error are reused from
 * OmniResponseCode, while every other code comes from accountStateCode with moduleId 1. All values
 * are getters, so each read creates the code anew.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

object ResponseCode {

    private const val moduleId = 1

    val succeeded get() = OmniResponseCode.success
    val networkError get() = OmniResponseCode.networkError
    val cancelled get() = accountStateCode(1)

    val emailEmpty get() = accountStateCode(21)
    val emailFormatError get() = accountStateCode(22)
    val passwordEmpty get() = accountStateCode(23)
    val passwordFormatError get() = accountStateCode(24)
    val passwordTooShortError get() = accountStateCode(25)
    val passwordTooLongError get() = accountStateCode(26)
    val passwordNotTheSameError get() = accountStateCode(27)
    val codeEmpty get() = accountStateCode(28)

    /**
     * For example, emailEmpty becomes ACCOUNT_CODE(21, 1).
     */
    private fun accountStateCode(codeValue: Int) = OmniResponseCode.Code.ACCOUNT_CODE(codeValue, moduleId)

}
