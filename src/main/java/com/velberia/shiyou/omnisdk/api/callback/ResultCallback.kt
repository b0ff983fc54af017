/*
 * Reports success with a JSON string, or failure with an Int and String pair.
 */
package com.velberia.shiyou.omnisdk.api.callback

interface ResultCallback {

    fun onSuccess(resultJson: String)

    fun onFailure(responseCode: Pair<Int, String>)
}
