package com.velberia.shiyou.omnisdk.plugin.google

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * 从SDK 配置参数中获取谷歌客户端Id，优先使用 googleServerClientId ，如果不存在则使用
 * googleClientId参数
 *
 * @receiver SDKInfo
 * @return [String] 谷歌客户端Id
 */
fun SDKInfo.getGoogleClientId(): String {
    val serverClientId = getValue("googleServerClientId")

    // A blank server id, not only a missing one, falls back to googleClientId, so an empty config
    // value never wins over the other key.
    return if (serverClientId.isBlank()) getValue("googleClientId") else serverClientId
}
