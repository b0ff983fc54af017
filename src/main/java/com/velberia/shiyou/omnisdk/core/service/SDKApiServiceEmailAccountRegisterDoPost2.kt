package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Keeps SDKResponse3 reified for Gson via the anonymous subclass.
 */
class SDKApiServiceEmailAccountRegisterDoPost2 : TypeToken<SDKResponse3>() {}
