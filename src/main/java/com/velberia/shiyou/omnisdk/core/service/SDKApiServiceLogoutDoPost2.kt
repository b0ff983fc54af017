package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Unlike most tokens here, this one targets SDKResponse5.
 */
class SDKApiServiceLogoutDoPost2 : TypeToken<SDKResponse5>() {}
