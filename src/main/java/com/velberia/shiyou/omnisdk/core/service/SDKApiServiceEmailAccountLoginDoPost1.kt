package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Any-typed token; Gson yields untyped structures.
 */
class SDKApiServiceEmailAccountLoginDoPost1 : TypeToken<Any>() {}
