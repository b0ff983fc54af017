package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for loading an ad; each adId reports either a success with its ad source or a failure
 * with a code and message.
 */
interface AdLoadCallback {

    /**
     * 加载成功
     *
     * @param adId
     * @param adSource 广告来源
     */
    fun onLoadSucceed(adId: String, adSource: String)

    /**
     * 加载失败
     *
     * @param adId
     * @param responseCode
     */
    fun onLoadFailed(adId: String, responseCode: Pair<Int, String>)
}
