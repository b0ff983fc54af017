package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback

/**
 * SDK功能接口
 */
interface IAction {

    /**
     * 退出
     */
    fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean = false)

    /**
     * 跳转用户中心
     */
    fun openUserCenter(context: Context)

    /**
     * 打开浏览器页面
     */
    fun openBrowserActivity(context: Context, intent: Intent)

    /**
     * 跳转好评
     */
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    /**
     * 社交分享
     * @param platform 分享的平台
     * @param param 分享参数
     */
    fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback)

    /**
     * 开放的接口
     * @param methodName 接口名字
     * @return 接口是否开放
     */
    fun isMethodSupported(methodName: String): Boolean

    /**
     * Arguments are passed through untyped, so each method name fixes its own argument count and
     * order.
     */
    fun invokeMethod(methodName: String, vararg objects: Any?)

    /**
     * 获取社交信息
     * @param activity
     * @param platformName
     * @param callback
     */
    fun getSocialInfo(activity: Activity, platformName: String, callback: ResultCallback)

    /**
     * 获取好友信息
     * @param activity
     * @param platformName
     * @param callback
     */
    fun getFriendInfo(activity: Activity, platformName: String, callback: ResultCallback)

    /**
     * 邀请
     * @param activity
     * @param platformName
     * @param json
     * @param callback
     */
    fun invite(activity: Activity, platformName: String, json: String, callback: ResultCallback)

    /**
     * 上传闪退日志
     * @param context
     * @param params 闪退日志参数
     */
    fun uploadCrash(context: Context, params: Map<String, Any>): Int
}
