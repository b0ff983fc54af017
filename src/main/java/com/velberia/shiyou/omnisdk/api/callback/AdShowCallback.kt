/*
 * Reports events while showing an ad, each keyed by ad ID: display, failure, reward, click,
 * leaving and closing.
 */
package com.velberia.shiyou.omnisdk.api.callback

interface AdShowCallback {

    fun onShownSucceed(adId: String, adSource: String)

    fun onShowFailed(adId: String, responseCode: Pair<Int, String>)

    fun onHaveRewarded(adId: String, adSource: String, type: String)

    fun onClosed(adId: String, adSource: String)

    fun onLeaveActivity(adId: String, adSource: String)

    fun onClicked(adId: String, adSource: String)
}
