/*
 * Captures SGResult<Any> as a runtime type for parsing the send-code reply.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.SGResult

internal class SendCodeTypeToken : TypeToken<SGResult<Any>?>() {}
