package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Anonymous subclass so Gson keeps the generic type at runtime; the type argument is Any, so no
 * concrete model is bound.
 */
class SDKApiServiceBindEmailAccountDoPost1 : TypeToken<Any>() {}
