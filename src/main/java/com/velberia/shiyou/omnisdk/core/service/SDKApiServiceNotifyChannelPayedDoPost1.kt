package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Any-typed token with no concrete response class.
 */
class SDKApiServiceNotifyChannelPayedDoPost1 : TypeToken<Any>() {}
