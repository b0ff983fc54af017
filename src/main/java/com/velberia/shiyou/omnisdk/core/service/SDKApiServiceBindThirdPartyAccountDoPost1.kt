package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Subclass exists only to carry the generic type for Gson; with Any the body parses to untyped
 * maps and lists.
 */
class SDKApiServiceBindThirdPartyAccountDoPost1 : TypeToken<Any>() {}
