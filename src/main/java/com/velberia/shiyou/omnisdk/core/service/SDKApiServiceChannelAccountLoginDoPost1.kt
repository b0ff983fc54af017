package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Type token with Any, so the parsed value has no fixed shape.
 */
class SDKApiServiceChannelAccountLoginDoPost1 : TypeToken<Any>() {}
