package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Carries SDKResponse3 as the runtime target for Gson.
 */
class SDKApiServiceGetChannelConfigParamsDoPost2 : TypeToken<SDKResponse3>() {}
