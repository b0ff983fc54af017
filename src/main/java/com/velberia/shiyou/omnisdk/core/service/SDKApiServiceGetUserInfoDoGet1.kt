package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Any-typed token; fields parse into generic containers.
 */
class SDKApiServiceGetUserInfoDoGet1 : TypeToken<Any>() {}
