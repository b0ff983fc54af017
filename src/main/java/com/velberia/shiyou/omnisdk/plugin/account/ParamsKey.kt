package com.velberia.shiyou.omnisdk.plugin.account

/**
 * Keys read from login, bind and switch parameter maps; ACTION selects which of the type keys
 * applies.
 */
object ParamsKey {

    // common
    const val ACTION = "action"

    // action value: login
    const val LOGIN_TYPE = "loginType"

    // action value: bind
    const val BIND_TYPE = "bindType"

    // action value: switch
    const val SWITCH_TYPE = "switchType"

}
