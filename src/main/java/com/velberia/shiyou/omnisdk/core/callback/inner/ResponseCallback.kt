/*
 * Reports either a bare success or a failure as a code and message pair.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

interface ResponseCallback {

    /**
     * 成功
     */
    fun onSuccess()

    /**
     * 失败
     *
     * @param responseCode
     */
    fun onFailure(responseCode: Pair<Int, String>)
}
