/*
 * Adapts the Facebook API singleton to the GeneralPlugin contract: each override forwards to
 * FacebookApi.getInstance() and turns FacebookApiCallback results into the host callbacks. Login
 * and bind run the same Facebook login and differ only in which FacebookUserInfo maps they report,
 * and switching accounts reuses login unchanged. Social info, friend info and invite all go
 * through doAction with a PendingAction. onActivityResult passes each activity result on to
 * FacebookApi.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

import android.app.Activity
import android.content.Intent
import com.velberia.shiyou.omnisdk.basic.getValueFromJson
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

class OmniPlugin : GeneralPlugin() {

    /**
     * 登录
     */
    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {
        FacebookApi.getInstance().login(activity, object : FacebookApiCallback<FacebookUserInfo> {

            override fun onSuccess(result: FacebookUserInfo) {
                // On success the login map is reported, so the caller's uid is the business token.
                callback.onSuccess(result.getLoginDataMap())
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

        })
    }

    /**
     * 退出登录
     */
    override fun logout(activity: Activity, callback: ResponseCallback) {
        FacebookApi.getInstance().logout(callback)
    }

    /**
     * 切换账号
     */
    override fun switchAccount(activity: Activity, switchParam: Map<String, Any>, callback: SwitchAccountCallback) {
        // Reuses login as is, so a switch reports the same login map; this compiles only because
        // SwitchAccountCallback can be passed where a LoginCallback is expected.
        login(activity, switchParam, callback)
    }

    /**
     * 绑定账号
     */
    override fun bindAccount(activity: Activity, bindParam: Map<String, Any>, callback: BindAccountCallback) {
        FacebookApi.getInstance().login(activity, object : FacebookApiCallback<FacebookUserInfo> {

            override fun onSuccess(result: FacebookUserInfo) {
                // Bind reports both maps from the same user: the bind map first, then the login
                // map.
                callback.onSuccess(result.getBindDataMap(), result.getLoginDataMap())
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

        })
    }


    /**
     * 分享
     * activity => 分享的Activity
     * param => 分享信息
     * callback => 分享回调
     */
    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {
        FacebookApi.getInstance().share(activity, param, object : FacebookApiCallback<String> {

            override fun onSuccess(result: String) {
                callback.onSuccess()
            }

            override fun onCancel() {
                // A cancelled share is reported through onFailure with code -1 and message
                // "cancelled", not with one of the ResponseCode pairs.
                callback.onFailure(Pair(-1, "cancelled"))
            }

            override fun onError(error: Pair<Int, String>) {
                callback.onFailure(error)
            }

        })
    }


    /**
     * 页面(Activity)的返回结果回调
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes every result on, whatever its requestCode, leaving FacebookApi to handle it.
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode ,data);
    }


    /**
     * 查看是否支持对应操作
     */
    override fun isSupported(functionName: String): Boolean {
        // Compares against the enum constant names, so only the exact strings "LOGIN" and "SHARE"
        // return true; "login" does not.
        return functionName == PluginFunctionName.LOGIN.name || functionName == PluginFunctionName.SHARE.name
    }


    override fun isMethodSupported(methodName : String) : Boolean {
        // Exact, case-sensitive match, so only "getSocialInfo" and "getFriendInfo" return true.
        return "getSocialInfo" == methodName || "getFriendInfo" == methodName
    }

    // 获取社区信息
    override fun getSocialInfo(activity: Activity, callback: ResultCallback) {
        FacebookApi.getInstance().doAction(activity, PendingAction.GET_SOCIAL, callback)
    }

    // 获取好友数据
    override fun getFriendInfo(activity: Activity, callback: ResultCallback) {
        FacebookApi.getInstance().doAction(activity, PendingAction.GET_FRIEND, callback)
    }

    // 邀请好友
    override fun invite(activity: Activity, json: String, callback: ResultCallback) {
        // Reads "message" from the JSON string; if it is empty, "channelName" is used instead,
        // e.g. {"message":"","channelName":"X"} sends "X".
        var message = json.getValueFromJson("message") as String
        if (message.isEmpty()) {
            message = json.getValueFromJson("channelName") as String
        }
        // The chosen text goes to doAction as the extra argument for PendingAction.INVITE.
        FacebookApi.getInstance().doAction(activity, PendingAction.INVITE, callback, message)
    }

}
