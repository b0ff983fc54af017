/*
 * Login result sink: success, failure with a code and message, or cancel.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface LoginCallback {
    fun onSuccess()
    fun onFailure(responseCode: Pair<Int, String>)
    fun onCancel()
}
