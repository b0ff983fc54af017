package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Holds SDKResponse3 past erasure for Gson parsing.
 */
class SDKApiServiceGetVerificationCodeDoPost2 : TypeToken<SDKResponse3>() {}
