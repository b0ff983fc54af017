package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Any-typed Gson token; output shape is not fixed.
 */
class SDKApiServiceGuestLoginDoPost1 : TypeToken<Any>() {}
