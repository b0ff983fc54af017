package com.velberia.shiyou.omnisdk.project.callback

/**
 * Exit sink; onExit tells the game it may exit now.
 */
interface ExitCallback {
    /**
     * Takes no arguments; being called is the whole signal to exit.
     */
    fun onExit()
}
