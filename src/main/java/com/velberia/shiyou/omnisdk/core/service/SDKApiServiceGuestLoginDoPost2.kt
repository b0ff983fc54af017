package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Keeps SDKResponse3 as the Gson target via subclassing.
 */
class SDKApiServiceGuestLoginDoPost2 : TypeToken<SDKResponse3>() {}
