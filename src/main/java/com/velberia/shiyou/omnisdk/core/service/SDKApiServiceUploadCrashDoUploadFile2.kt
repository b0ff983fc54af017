package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

/**
 * Carries SDKResponse3 as the Gson type for the upload response.
 */
class SDKApiServiceUploadCrashDoUploadFile2 : TypeToken<SDKResponse3>() {}
