/*
 * Reports an ad load outcome by ad ID: the ad source on success, or a failure pair.
 */
package com.velberia.shiyou.omnisdk.api.callback

interface AdLoadCallback {

    fun onLoadSucceed(adId: String, adSource: String)

    fun onLoadFailed(adId: String, responseCode: Pair<Int, String>)
}
