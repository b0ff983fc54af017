/*
 * Normalises server error pairs of code and message. For known codes, the server message is
 * replaced with a string looked up through getErrorString under the "omni_sg_account_server_error"
 * key. Any other code is returned unchanged.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.basic.getErrorString

object ServerResponseCode {

    /**
     * Code 1004 keeps a fixed "Not Bound" text instead of a lookup.
     */
    val deviceNotBound get() = Pair(1004, "Not Bound")
    /**
     * The code stays -4, but the message is looked up with 4.
     */
    val accessTokenError get() = Pair(-4, errorMessage(4))
    val deviceAlreadyBoundError get() = Pair(1007, errorMessage(1007))


    @Suppress("MemberVisibilityCanBePrivate")
    fun getError(error: Pair<Int, String>): Pair<Int, String> {
        // For example, (1002, "x") becomes (1002, errorMessage(1002)), and (500, "x") comes back
        // as given.
        return when (error.first) {
            -4 -> accessTokenError

            3004 -> Pair(3004, errorMessage(3004))

            1001 -> Pair(1001, errorMessage(1001))
            1002 -> Pair(1002, errorMessage(1002))
            1003 -> Pair(1003, errorMessage(1003))
            1004 -> deviceNotBound
            1006 -> Pair(1006, errorMessage(1006))
            // 设备号已经绑定
            1007 -> deviceAlreadyBoundError

            else -> error
        }
    }

    private fun errorMessage(id: Int) = id.getErrorString("omni_sg_account_server_error")

}
