/*
 * Fixed (code, message) pairs for Google Pay outcomes; messages come from getErrorString with the
 * omni_google_pay_code key, except consumeSuccess, which has an empty message.
 */
package com.velberia.shiyou.omnisdk.plugin.googlepay

import com.velberia.shiyou.omnisdk.basic.getErrorString

internal object ResponseCode {
    val paySuccess: Pair<Int, String> = Pair(0, codeMessage(0))
    /**
     * 消耗成功时返回，这是自定义的code*/
    val consumeSuccess: Pair<Int, String> = Pair(1, "")
    val payOwned: Pair<Int, String> = Pair(2, codeMessage(2))
    val payCancel: Pair<Int, String> = Pair(3, codeMessage(3))
    /**
     * The failure code is -1, but its message is the one looked up for 400.
     */
    val payFailed: Pair<Int, String> = Pair(-1, codeMessage(400))

    private fun codeMessage(code: Int): String{
        return  code.getErrorString("omni_google_pay_code")
    }
}
