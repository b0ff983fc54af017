package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps SDKResponse3 visible to Gson at runtime.
 */
class SDKApiServiceGetUserInfoDoGet2 : TypeToken<SDKResponse3>() {}
