package com.velberia.shiyou.omnisdk.core.manager

/**
 * One entry of "channels" in project_config.json. An empty class_name means the conventional
 * com.velberia.shiyou.omnisdk.channel.<channel_name>.OmniChannel.
 */
data class ChannelEntity(
    val channel_name: String = "",
    val class_name: String = "",
)
