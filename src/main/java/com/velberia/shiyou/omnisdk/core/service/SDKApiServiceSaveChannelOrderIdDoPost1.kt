package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Token over Any, binding no model class.
 */
class SDKApiServiceSaveChannelOrderIdDoPost1 : TypeToken<Any>() {}
