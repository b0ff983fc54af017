/*
 * Game-facing switch result: success, failure with an Int/String pair, or cancel.
 */
package com.velberia.shiyou.omnisdk.api.callback

interface SwitchAccountCallback {

    fun onSuccess()

    fun onFailure(responseCode: Pair<Int, String>)

    fun onCancel()
}
