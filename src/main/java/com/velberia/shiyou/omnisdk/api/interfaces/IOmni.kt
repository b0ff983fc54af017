/*
 * Game-facing SDK surface that inherits the lifecycle, account, pay, action and data-monitor
 * interfaces, and adds share, channel-method, social and ad calls. Each ad kind follows the same
 * shape: load, show, and a readiness check. Results arrive on callbacks instead of return values.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle

/**
 * Everything the game can call on the SDK: lifecycle, account, pay, actions, data events, share,
 * social, channel methods and ads.
 */
interface IOmni : IApplicationLifeCycle, IActivityLifeCycle, IAccount, IPay, IAction, IDataMonitor {

    /**
     * 分享
     * @param platform 分享的平台
     */
    fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback)

    /**
     * 渠道是否开放该方法
     */
    fun isMethodSupported(methodName: String): Boolean

    /**
     * 调用渠道开放的方法
     */
    fun invokeMethod(methodName: String, vararg objects: Any)

    /**
     * 获取社交信息
     */
    fun getSocialInfo(activity: Activity, platform: String, callback: ResultCallback)

    /**
     * 获取好友信息
     */
    fun getFriendInfo(activity: Activity, platform: String, callback: ResultCallback)

    /**
     * 邀请
     */
    fun invite(activity: Activity, platform: String, json: String, callback: ResultCallback)

    /**
     * 插屏广告
     */
    fun loadInterstitialAd(context: Context, adId: String, callback: AdLoadCallback)

    /**
     * Show step for an interstitial; its outcome arrives on AdShowCallback, not as a return value.
     */
    fun showInterstitialAd(context: Context, adId: String, callback: AdShowCallback)

    /**
     * The vararg arguments are untyped, so their meaning is left to the implementation.
     */
    fun isInterstitialAdReady(vararg objects: Any): Boolean

    /**
     * 激励广告
     */
    fun loadRewardAd(context: Context, adId: String, callback: AdLoadCallback)

    /**
     * Show step for a rewarded ad; its outcome arrives on AdShowCallback.
     */
    fun showRewardAd(context: Context, adId: String, callback: AdShowCallback)

    fun isRewardAdReady(vararg objects: Any): Boolean

    /**
     * 横幅广告
     */
    fun loadBannerAd(activity: Activity, adId: String, callback: AdLoadCallback)

    /**
     * gravity places the banner; container may be null, so an implementation must also handle
     * showing without a given ViewGroup.
     */
    fun showBannerAd(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback)

    /**
     * Hiding takes no callback, so nothing reports whether a banner was shown.
     */
    fun hideBannerAd(activity: Activity, adId: String)

    fun isBannerAdReady(vararg objects: Any): Boolean
}
