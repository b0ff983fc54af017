package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Token over Any, so the result has no fixed model.
 */
class SDKApiServiceEmailAccountRegisterDoPost1 : TypeToken<Any>() {}
