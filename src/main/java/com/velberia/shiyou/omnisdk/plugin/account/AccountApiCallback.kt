package com.velberia.shiyou.omnisdk.plugin.account

/**
 * Callers get exactly one of success, error or cancel; error is a code and message pair.
 */
interface AccountApiCallback<T> {
    fun onSuccess(result: T)
    fun onError(error: Pair<Int, String>)
    fun onCancel()
}
