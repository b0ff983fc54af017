package com.velberia.shiyou.omnisdk.project.constant

/**
 * Plugin names as configured in project_config.json; PluginManager looks plugins up by pluginName.
 */
enum class PluginNode(val pluginName: String) {
    /**
     * Each string must equal a plugin_name in project_config.json exactly, or the lookup finds
     * nothing.
     */
    OMNI_ACCOUNT("account"),
    GOOGLE_PAY("googlepay")
}
