package com.velberia.shiyou.omnisdk.plugin.facebook

/**
 * Facebook服务调用回调
 */
interface FacebookApiCallback<T> {

    /**
     * 成功
     */
    fun onSuccess(result: T)

    /**
     * 用户放弃
     */
    fun onCancel()

    /**
     * 错误
     */
    fun onError(error: Pair<Int, String>)

}
