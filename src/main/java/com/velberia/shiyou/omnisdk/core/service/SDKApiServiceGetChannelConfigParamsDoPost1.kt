package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Any-typed Gson token; parsed data stays untyped.
 */
class SDKApiServiceGetChannelConfigParamsDoPost1 : TypeToken<Any>() {}
