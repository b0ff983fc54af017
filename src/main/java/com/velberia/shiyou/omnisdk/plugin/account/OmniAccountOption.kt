/*
 * Pairs an account option's type and plugin with resource ids.
 */
package com.velberia.shiyou.omnisdk.plugin.account

data class OmniAccountOption(
    val type: Int,
    val pluginName: String,
    val drawableId: String = "",
    val textId: String = ""
)
