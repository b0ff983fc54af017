/*
 * Reads the account plugin's switches from SDKInfo and keeps a stored count of how often the guest
 * binding tip was shown. Each flag compares the configured string exactly, so a missing key uses
 * its default and any other text counts as the opposite. showBindTips and addShowBindTipsTime
 * share one stored int, so each display must be counted for the limit to apply.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

internal object ConfigUtil {

    private const val timesKey = "omni_account_already_show_bind_tips_time"

    /**
     * 是否有游客登录
     * true,有游客登录
     * false,无游客登录
     */
    val guestAvailable: Boolean
        get() = "false" == SDKInfo.getValue("hideGuestLogin", "false")

    /**
     * 是否有西山居登录
     * true,有西山居登录
     * false,无西山居登录
     */
    val sgAvailable: Boolean
        get() = "false" == SDKInfo.getValue("hideSeasunLogin", "false")

    /**
     * 是否自定义绑定
     */
    val customBinding: Boolean
        get() = "true" == SDKInfo.getValue("isCustomBinding", "false")


    /**
     * 允许展示游客绑定提示
     * true， 小于最大次数，允许展示
     * false， 达到最大次数，不允许展示
     */
    val showBindTips: Boolean
        get() {
            val times = SharePreferenceUtils.getInt(timesKey, 0)
            // With a limit of 3, stored counts 0, 1 and 2 allow the tip, so after three displays
            // this returns false.
            return times < maxShowBindTipsTime
        }

    /**
     * 最大展示游客绑定提示次数
     */
    private val maxShowBindTipsTime
        get(): Int {
            return 3
        }

    /**
     * 展示游客绑定提示时，累计次数
     */
    fun addShowBindTipsTime() {
        val times = SharePreferenceUtils.getInt(timesKey, 0)
        // A key that was never written reads as 0, so the first display stores 1.
        SharePreferenceUtils.putInt(timesKey, times + 1)
    }

}
