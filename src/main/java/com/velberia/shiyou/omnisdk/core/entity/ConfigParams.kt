package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

/**
 * 获取配置参数
 */
data class ConfigParams(
    val key: String, // key : xmlN/imgN/dialogN
) : Serializable
