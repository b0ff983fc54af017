package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Captures SDKResponse3 as a runtime type so Gson can build that model instead of a raw map.
 */
class SDKApiServiceBindThirdPartyAccountDoPost2 : TypeToken<SDKResponse3>() {}
