package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor

/**
 * SDK项目接口：生命周期、账号、支付、广告及数据上报
 */
interface Project : IApplicationLifeCycle, IActivityLifeCycle, IAccount, IPay, IDataMonitor {

    /**
     * 加载插屏广告
     */
    fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback)

    /**
     * 展示插屏广告
     */
    fun showInterstitial(context: Context, adId: String, callback: AdShowCallback)

    /**
     * 插屏广告是否就绪
     */
    fun isInterstitialReady(vararg objects: Any?): Boolean

    /**
     * 加载激励广告
     */
    fun loadReward(context: Context, adId: String, callback: AdLoadCallback)

    /**
     * 展示激励广告
     */
    fun showReward(context: Context, adId: String, callback: AdShowCallback)

    /**
     * 激励广告是否就绪
     */
    fun isRewardReady(vararg objects: Any?): Boolean

    /**
     * 加载横幅广告
     */
    fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback)

    /**
     * 展示横幅广告
     */
    fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback)

    /**
     * 隐藏横幅广告
     */
    fun hideBanner(activity: Activity, adId: String)

    /**
     * 横幅广告是否就绪
     */
    fun isBannerReady(vararg objects: Any?): Boolean
}
