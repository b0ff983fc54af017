package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Subclass carries SDKResponse3 for Gson past erasure.
 */
class SDKApiServiceResetPasswordDoPost2 : TypeToken<SDKResponse3>() {}
