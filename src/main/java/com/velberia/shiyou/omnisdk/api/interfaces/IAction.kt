/*
 * Declares general channel actions: identity getters, plus a score dialog, crash upload, browser
 * and user-center screens and exit handling, most taking a Context and some answering through a
 * callback.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context

import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback

interface IAction {

    fun getChannelName(): String

    fun getChannelId(): String

    fun getAppId(): String

    /**
     * 显示评分弹窗
     */
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    /**
     * 上传错误崩溃信息
     */
    fun uploadCrash(context: Context, params: Map<String, Any>): Int

    /**
     * 打开渠道性行页面
     */
    fun openBrowserActivity(context: Context, url: String, customParams: String)

    /**
     * This deprecation attaches to openUserCenter, the next declaration, even though the KDoc sits
     * between them.
     */
    @Deprecated(message = "Not currently supported")

    /**
     * 打开用户中心
     */
    fun openUserCenter(context: Context)

    /**
     * 退出游戏
     */
    fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean = false)

}
