/*
 * Reports success with no data, or failure with an Int and String pair.
 */
package com.velberia.shiyou.omnisdk.api.callback

interface ResponseCallback {

    fun onSuccess()

    fun onFailure(responseCode: Pair<Int, String>)
}
