package com.velberia.shiyou.omnisdk.core.manager

/**
 * One entry of "plugins" in project_config.json. An empty class_name means the conventional
 * com.velberia.shiyou.omnisdk.plugin.<plugin_name>.OmniPlugin; is_account with an account_type
 * above 0 registers the plugin as a third-party account login.
 */
data class PluginEntity(
    val plugin_name: String = "",
    val class_name: String = "",
    val is_account: Boolean = false,
    val account_type: Int = 0,
)
