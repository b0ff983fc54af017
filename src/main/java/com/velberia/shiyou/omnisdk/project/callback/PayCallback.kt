package com.velberia.shiyou.omnisdk.project.callback

import com.velberia.shiyou.omnisdk.core.entity.Order

/**
 * Payment result sink; success and failure both carry the order plus two code and message pairs.
 */
interface PayCallback {
    fun onSuccess(order: Order, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>)
    fun onFailure(
        order: Order?, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>?>
    )

    fun onCancel()
}
