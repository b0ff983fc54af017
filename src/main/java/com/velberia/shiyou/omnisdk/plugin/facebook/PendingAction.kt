package com.velberia.shiyou.omnisdk.plugin.facebook

/**
 * The action a FacebookLoginProcess is running; a login started to gain permissions resumes it.
 */
enum class PendingAction {
    /**
     * Ordinals follow this order; appending new constants keeps the existing ordinals unchanged.
     */
    LOGIN,
    GET_SOCIAL,
    GET_FRIEND,
    INVITE
}
