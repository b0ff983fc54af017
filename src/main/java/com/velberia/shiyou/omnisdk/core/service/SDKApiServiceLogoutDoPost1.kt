package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Token over Any, so parsing yields untyped data.
 */
class SDKApiServiceLogoutDoPost1 : TypeToken<Any>() {}
