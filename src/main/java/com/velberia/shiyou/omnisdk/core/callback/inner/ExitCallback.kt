package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for exit; channelExit tells whether the channel handled the exit itself.
 */
interface ExitCallback {

    /**
     * 退出
     *
     * @param channelExit 渠道是否已处理退出
     */
    fun onExit(channelExit: Boolean)
}
