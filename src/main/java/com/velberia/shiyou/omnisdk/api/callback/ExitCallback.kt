package com.velberia.shiyou.omnisdk.api.callback

/**
 * Called once the game may exit.
 */
interface ExitCallback {

    /**
     * No argument, unlike the core ExitCallback, which reports channelExit.
     */
    fun onExit()
}
