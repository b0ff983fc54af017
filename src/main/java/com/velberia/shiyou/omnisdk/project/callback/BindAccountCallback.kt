package com.velberia.shiyou.omnisdk.project.callback

/**
 * Bind-account result sink; it reports like a login, with one of the three methods.
 */
interface BindAccountCallback : LoginCallback
