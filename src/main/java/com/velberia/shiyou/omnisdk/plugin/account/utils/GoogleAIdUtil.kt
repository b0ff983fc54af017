/*
 * Fetches the Google advertising ID and stores it through SharePreferenceUtils.setDeviceId. It
 * returns true only when a non-empty ID was read and stored. A null or empty ID, or any exception,
 * returns false and writes nothing. As a suspend function, it must be called from a coroutine.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.setDeviceId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GoogleAIdUtil {

    private val TAG = "GoogleAIdUtil# "

    suspend fun fetchId(context: Context): Boolean {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so the call runs on the
        // IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val id = adInfo.id
                LogUtils.debugI(TAG, "id $id")
                if (id.isNullOrEmpty()) {
                    return@withContext false
                }
                LogUtils.debugI(TAG, "id $id")
                SharePreferenceUtils.setDeviceId(id)
            } catch (e: Exception) {
                e.printDebugStackTrace()
                return@withContext false
            }
            return@withContext true
        }
    }

}
