package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for showing an ad: show result, close, click, leaving the app and reward events, each
 * keyed by adId.
 */
interface AdShowCallback {

    /**
     * 成功展示
     *
     * @param adId
     * @param adSource 广告来源
     */
    fun onShownSucceed(adId: String, adSource: String)

    /**
     * 展示失败
     *
     * @param adId
     * @param responseCode
     */
    fun onShowFailed(adId: String, responseCode: Pair<Int, String>)

    /**
     * 广告关闭
     *
     * @param adId
     * @param adSource
     */
    fun onClosed(adId: String, adSource: String)

    /**
     * 点击广告
     *
     * @param adId
     * @param adSource
     */
    fun onClicked(adId: String, adSource: String)

    /**
     * 离开 app
     *
     * @param adId
     * @param adSource
     */
    fun onLeaveActivity(adId: String, adSource: String)

    /**
     * 奖励回调
     *
     * @param adId
     * @param adSource
     * @param type
     */
    fun onHaveRewarded(adId: String, adSource: String, type: String)
}
