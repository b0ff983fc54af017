/*
 * Defines the plugin's account error pairs, each built once from a distinct value and module id 4
 * through OmniResponseCode.Code.ACCOUNT_CODE; GoogleLoginProcess reports them for specific sign-in
 * failures.
 */
package com.velberia.shiyou.omnisdk.plugin.google

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

/**
 * 错误码，由 [OmniResponseCode.Code.ACCOUNT_CODE]、[moduleId] 和取值组成
 *
 */
object ResponseCode {

    private const val moduleId = 4

    val googleServicesNotAvailable = accountStateCode(50)
    val wrongConfiguration = accountStateCode(10)
    val invalidAccount = accountStateCode(5)

    private fun accountStateCode(value: Int): Pair<Int, String> {
        return OmniResponseCode.Code.ACCOUNT_CODE(value, moduleId)
    }
}
