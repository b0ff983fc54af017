package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Gson token over Any for this GET call.
 */
class SDKApiServiceGetDeviceBoundStateDoGet1 : TypeToken<Any>() {}
