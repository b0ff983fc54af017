package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Preserves SDKResponse3 as the Gson type for this GET call.
 */
class SDKApiServiceGetDeviceBoundStateDoGet2 : TypeToken<SDKResponse3>() {}
