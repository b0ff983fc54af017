package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Unlike most tokens here, this one targets SDKResponse4.
 */
class SDKApiServiceCreateOrderDoPost2 : TypeToken<SDKResponse4>() {}
