package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Holds SDKResponse3 as the Gson target type past erasure.
 */
class SDKApiServiceChannelAccountLoginDoPost2 : TypeToken<SDKResponse3>() {}
