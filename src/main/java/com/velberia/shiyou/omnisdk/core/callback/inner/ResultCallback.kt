package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback whose success carries its result as a JSON string.
 */
interface ResultCallback {

    /**
     * 成功
     *
     * @param resultJson
     */
    fun onSuccess(resultJson: String)

    /**
     * 失败
     *
     * @param responseCode
     */
    fun onFailure(responseCode: Pair<Int, String>)
}
