package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Keeps SDKResponse3 reified so Gson builds that model.
 */
class SDKApiServiceSaveChannelOrderIdDoPost2 : TypeToken<SDKResponse3>() {}
