package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Subclass preserves SDKResponse3 for Gson deserialization.
 */
class SDKApiServiceEmailAccountLoginDoPost2 : TypeToken<SDKResponse3>() {}
