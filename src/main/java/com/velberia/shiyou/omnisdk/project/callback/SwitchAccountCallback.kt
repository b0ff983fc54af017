package com.velberia.shiyou.omnisdk.project.callback

/**
 * Switch-account result sink; it reports like a login, with one of the three methods.
 */
interface SwitchAccountCallback : LoginCallback
