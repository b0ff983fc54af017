package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Token over Any with no concrete model bound.
 */
class SDKApiServiceGetVerificationCodeDoPost1 : TypeToken<Any>() {}
