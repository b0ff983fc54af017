package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Gson token over Any; the result stays untyped.
 */
class SDKApiServiceResetPasswordDoPost1 : TypeToken<Any>() {}
