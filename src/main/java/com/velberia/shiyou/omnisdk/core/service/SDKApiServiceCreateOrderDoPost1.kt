package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Type token over Any, carrying no concrete response model.
 */
class SDKApiServiceCreateOrderDoPost1 : TypeToken<Any>() {}
