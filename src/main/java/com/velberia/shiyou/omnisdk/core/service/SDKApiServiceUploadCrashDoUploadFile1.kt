package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Any-typed token for the file upload response.
 */
class SDKApiServiceUploadCrashDoUploadFile1 : TypeToken<Any>() {}
