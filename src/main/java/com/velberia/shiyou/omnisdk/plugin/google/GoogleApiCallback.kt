package com.velberia.shiyou.omnisdk.plugin.google

/**
 * Google方法回调
 *
 * @param T 当前回调操作执行成功时携带的信息
 */
interface GoogleApiCallback<T> {
    /**
     * 回调方法执行成功
     */
    fun onSuccess(result: T)

    /**
     * 回调方法执行失败
     *
     * @param error 异常信息
     */
    fun onError(error: Pair<Int, String>)

    /**
     * 回调方法执行是，中途被取消
     */
    fun onCancel()
}
