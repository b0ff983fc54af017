package com.velberia.shiyou.omnisdk.api.callback

import com.velberia.shiyou.omnisdk.api.entity.Order

interface PayCallback {

    /**
     * Success carries two code and message pairs beside the order, unlike the single Pair<Int,
     * String> used by the other callbacks.
     */
    fun onSuccess(order: Order, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>)

    /**
     * A failure before the order exists has a null order and no channel pair.
     */
    fun onFailure(order: Order?, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>?>)

    fun onCancel()
}
