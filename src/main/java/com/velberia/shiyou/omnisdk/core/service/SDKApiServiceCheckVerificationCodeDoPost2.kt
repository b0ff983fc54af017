package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Keeps SDKResponse3 available to Gson at runtime through subclassing.
 */
class SDKApiServiceCheckVerificationCodeDoPost2 : TypeToken<SDKResponse3>() {}
