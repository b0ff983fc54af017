package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for switching account; it reports like a login, so a switch may be served by login.
 */
interface SwitchAccountCallback : LoginCallback
