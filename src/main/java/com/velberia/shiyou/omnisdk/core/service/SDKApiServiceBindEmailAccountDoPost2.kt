package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Subclassing pins SDKResponse3 as the reified Gson type, which a plain class literal would lose
 * to erasure.
 */
class SDKApiServiceBindEmailAccountDoPost2 : TypeToken<SDKResponse3>() {}
