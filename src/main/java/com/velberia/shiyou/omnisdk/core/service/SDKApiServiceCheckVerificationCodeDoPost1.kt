package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Gson type token over Any; fields come back as generic collections.
 */
class SDKApiServiceCheckVerificationCodeDoPost1 : TypeToken<Any>() {}
