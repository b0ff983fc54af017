package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for login, which ends in success with the user map, failure with a code and message, or
 * cancel.
 */
interface LoginCallback {

    /**
     * 登录成功
     *
     * @param user
     */
    fun onSuccess(user: Map<String, Any>)

    /**
     * 登录出错
     *
     * @param responseCode
     */
    fun onFailure(responseCode: Pair<Int, String>)

    /**
     * 取消登录
     */
    fun onCancel()
}
