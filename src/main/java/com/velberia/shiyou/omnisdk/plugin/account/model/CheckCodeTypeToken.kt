/*
 * Captures SGResult<UserInfo> as a runtime type, so Gson can parse the code-check reply.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.UserInfo

internal class CheckCodeTypeToken : TypeToken<SGResult<UserInfo>?>() {}
