package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for binding an account; bindUser is the bound account, and loginUser the user to log
 * in with.
 */
interface BindAccountCallback {

    /**
     * 绑定成功
     *
     * @param bindUser
     * 当前登录的用户
     * @param loginUser
     */
    fun onSuccess(bindUser: Map<String, Any>, loginUser: Map<String, Any>)

    /**
     * 绑定失败
     *
     * @param responseCode
     */
    fun onFailure(responseCode: Pair<Int, String>)

    /**
     * 取消绑定
     */
    fun onCancel()
}
