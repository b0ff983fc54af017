package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Preserves SDKResponse3 as the runtime type for Gson.
 */
class SDKApiServiceNotifyChannelPayedDoPost2 : TypeToken<SDKResponse3>() {}
