/*
 * Contract for a channel. A channel receives the same application and activity lifecycle and
 * data-monitor events as the SDK core, and it also handles account, pay, feature, exit, permission
 * and ad calls. Asynchronous results come back through the core inner callbacks. Only the support
 * checks, readiness checks, the permission list and the pay ext info return values directly.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor

/**
 * What a channel SDK offers to the SDK: lifecycle, account, pay, share, ads, exit and the data
 * events. Channel gives no-op defaults for all but isSupported.
 */
interface IChannel : IApplicationLifeCycle, IActivityLifeCycle, IDataMonitor {

    /**
     * 是否支持该功能
     * @param functionName [com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName] 的名字
     */
    fun isSupported(functionName: String): Boolean

    /**
     * 是否支持该方法
     */
    fun isMethodSupported(methodName: String): Boolean

    // ---------------- 账号相关 ------------------------
    fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback)

    /**
     * SwitchAccountCallback extends LoginCallback, so a switch reports its result exactly like a
     * login.
     */
    fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback)

    /**
     * bindParam is an untyped map; which keys it holds is up to the channel.
     */
    fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback)

    /**
     * Logout uses the generic ResponseCallback instead of an account-specific callback.
     */
    fun logout(activity: Activity, callback: ResponseCallback)

    // ---------------- 支付相关 ------------------------
    fun payApi(context: Context, callback: PayCallback)

    /**
     * Both the Product and the SDK Order are passed, so the channel has the item and the order
     * together.
     */
    fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback)

    /**
     * 渠道支付扩展信息
     */
    fun getChannelPayExtInfo(): String?

    // ---------------- 功能相关 ------------------------
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    /**
     * There is no callback, so nothing reports when the user center closes.
     */
    fun openUserCenter(context: Context)

    fun share(activity: Activity, param: ShareParam, callback: ResponseCallback)

    /**
     * The ExitCallback flag channelExit tells the caller whether the channel has already handled
     * the exit itself.
     */
    fun onExit(activity: Activity, callback: ExitCallback)

    /**
     * 渠道需要的运行时权限
     */
    fun permissions(): Array<String>

    // ---------------- 广告相关 ------------------------
    fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback)

    fun showInterstitial(context: Context, adId: String, callback: AdShowCallback)

    /**
     * The arguments are Any?, unlike IOmni's Any, so implementations must accept null values.
     */
    fun isInterstitialReady(vararg objects: Any?): Boolean

    fun loadReward(context: Context, adId: String, callback: AdLoadCallback)

    fun showReward(context: Context, adId: String, callback: AdShowCallback)

    fun isRewardReady(vararg objects: Any?): Boolean

    fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback)

    /**
     * container may be null, so the channel must be able to place the banner by gravity alone.
     */
    fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback)

    /**
     * Hiding takes no callback.
     */
    fun hideBanner(activity: Activity, adId: String)

    fun isBannerReady(vararg objects: Any?): Boolean
}
