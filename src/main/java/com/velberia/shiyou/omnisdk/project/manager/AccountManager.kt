/*
 * Routes login through an optional channel SDK and then the account plugin, and routes switch and
 * bind straight to the plugin. After any plugin success, it reloads the stored user on an IO
 * coroutine and caches it for getUserInfo. Login, switch and bind share one behaviorLog buffer:
 * each first clears it and writes a timestamped start line, then appends short tokens as it
 * branches. On each terminal plugin or channel callback, and on the offline and no-plugin paths,
 * saveBehaviorLog flushes the buffer. Because the buffer and the cached user are instance state of
 * a singleton, operations that overlap write into the same buffer.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.getUser
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.callback.BindAccountCallback
import com.velberia.shiyou.omnisdk.project.callback.LoginCallback
import com.velberia.shiyou.omnisdk.project.callback.SwitchAccountCallback
import com.velberia.shiyou.omnisdk.project.constant.PluginNode
import com.velberia.shiyou.omnisdk.project.interfaces.IAccount
import com.velberia.shiyou.omnisdk.project.utils.BehaviorLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The private constructor leaves SingletonHolder as the only place an instance is created, and JVM
 * class initialization creates it once.
 */
internal class AccountManager private constructor() : IAccount {

    /**
     * Looked up once when the singleton is built; if it is null then, every login, switch and bind
     * that reaches the plugin ends in noPlugin, and logout skips the plugin.
     */
    private val accountPlugin = PluginManager.getInstance().getPlugin(PluginNode.OMNI_ACCOUNT.pluginName)

    private object SingletonHolder {
        val holder = AccountManager()
    }

    companion object {
        @JvmField
        val instance = SingletonHolder.holder
        fun getInstance() = instance
        private const val TAG = "AccountManager# "
    }

    /**
     * Null until a plugin success leads setUserInfo to find a stored user; cleared by logout.
     */
    private var user: User? = null

    /**
     * Holds the tokens of the operation in progress, and is emptied at its start and by every
     * saveBehaviorLog.
     */
    private val behaviorLog = StringBuilder()
    private val logName = "oal"

    /**
     * Launches on Dispatchers.IO in a new scope, so callback.onSuccess runs on an IO thread after
     * getUser returns; it runs even when getUser finds nothing, in which case the previously
     * cached user is kept.
     */
    fun setUserInfo(activity: Activity, callback: LoginCallback? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            getUser(activity)?.let {
                AccountManager.getInstance().user = it
            }
            callback?.onSuccess()
        }
    }

    /**
     * Null when no user is cached; otherwise certification and ext are always empty, and isRelated
     * is true for any type other than 1 (type 2 gives true).
     */
    override fun getUserInfo(): String? =
        this.user?.run {
            mapOf(
                "uid" to authUserId,
                "cpUid" to cpUid,
                "type" to type,
                "token" to tokenId,
                "showName" to showName,
                "certification" to "",
                "isRelated" to (type != 1),
                "ext" to ""
            ).toJson()
        }

    override fun login(activity: Activity, loginParam: Map<String, Any>, callback: LoginCallback) {

        // Clearing first drops tokens left by an earlier operation that never reached
        // saveBehaviorLog.
        behaviorLog.clear()
        BehaviorLogUtils.writeBehaviorLog(activity, logName, "${System.currentTimeMillis()} start login")

       // Fails fast before the channel or plugin is touched, so the saved trail is just
       // "|end,net-error".
       if (!NetworkUtils.isConnected(activity)) {
           callback.onFailure(OmniResponseCode.networkError)
           behaviorLog.append("|end,net-error")
           saveBehaviorLog(activity)
           return
       }

        // With no channel configured, the caller's loginParam reaches the account plugin
        // unchanged.
        when (val channel = ChannelManager.getInstance().channel) {
            null -> { // 无渠道
                omniSDKAccount(activity, loginParam, callback)
            }

            else -> { // 有渠道
                // Two-step login: a channel success feeds the channel's user map into the plugin,
                // while a channel failure or cancel ends the login without contacting the plugin.
                if (channel.isSupported(ChannelFunctionName.SINGLETON_LOGIN.name)) {
                    // 渠道登录成功后，再用渠道用户信息走账号插件登录
                    behaviorLog.append("|ac:" + SDKInfo.omniChannelName)
                    channel.login(activity, loginParam, object : com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback {
                        override fun onSuccess(user: Map<String, Any>) {
                            loginWithChannelUser(activity, user, callback)
                        }
                        override fun onFailure(responseCode: Pair<Int, String>) {
                            callback.onFailure(responseCode)
                            behaviorLog.append("|end:f,${responseCode.first}")
                            saveBehaviorLog(activity)
                        }
                        override fun onCancel() {
                            callback.onCancel()
                            behaviorLog.append("|end:c")
                            saveBehaviorLog(activity)
                        }
                    })
                } else { // 渠道不支持单例登录
                    if (channel.isSupported(ChannelFunctionName.INTEGRATED_LOGIN.name)) {
                        behaviorLog.append("|ai:" + SDKInfo.omniChannelName)
                    } else {
                        // If the channel supports neither login mode, login falls back to the
                        // account plugin as if no channel existed.
                        omniSDKAccount(activity, loginParam, callback)
                    }
                }
            }
        }
    }

    private fun loginWithChannelUser(
        context: Activity,
        channelUserInfoMap: Map<String, Any>,
        callback: LoginCallback
    ) {
        LogUtils.debugI(TAG, "loginWithChannelUser-bind start")
        behaviorLog.append("|ls")
        // Map plus returns a new map, and if the channel map already holds app_type, the channel
        // id replaces it.
        jumpAccountPlugin(callback, context, channelUserInfoMap + Pair("app_type", SDKInfo.omniChannelId))
    }

    private fun omniSDKAccount(
        context: Activity,
        loginParam: Map<String, Any>,
        callback: LoginCallback
    ) {
        LogUtils.debugI(TAG, "omniSDKAccount start")
        behaviorLog.append("|ao")
        // The trail for a successful login without a channel ends up as "|ao|end:s", while a
        // singleton channel success gives "|ac:<channel name>|ls|end:s".
        jumpAccountPlugin(callback, context, loginParam)
    }

    /**
     * Every path ends in exactly one caller callback plus saveBehaviorLog. On success, the
     * caller's onSuccess comes later from setUserInfo's coroutine, so the log is usually saved
     * before the caller hears of it.
     */
    private fun jumpAccountPlugin(
        callback: LoginCallback,
        context: Activity,
        loginParam: Map<String, Any>
    ) {
        when (accountPlugin) {
            null -> {
                noPlugin(callback, context)
            }

            else -> {
                accountPlugin.login(context, loginParam, object : com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback {
                    override fun onFailure(responseCode: Pair<Int, String>) {
                        callback.onFailure(responseCode)
                        behaviorLog.append("|end:f,${responseCode.first}")
                        saveBehaviorLog(context)
                    }

                    // The plugin's user map is not used; the cached user is reloaded from storage
                    // by setUserInfo.
                    override fun onSuccess(user: Map<String, Any>) {
                        setUserInfo(context, callback)
                        behaviorLog.append("|end:s")
                        saveBehaviorLog(context)
                    }

                    override fun onCancel() {
                        callback.onCancel()
                        behaviorLog.append("|end:c")
                        saveBehaviorLog(context)
                    }
                })
            }
        }
    }

    override fun logout(activity: Activity, callback: ResponseCallback) {
        // Cleared before either logout runs, so getUserInfo returns null at once regardless of
        // what the callbacks later report.
        this.user = null
        // The same callback goes to the channel, if present, and then to the account plugin, if
        // present.
        ChannelManager.getInstance().channel?.logout(activity, callback)
        accountPlugin?.logout(activity, callback)
    }

    /**
     * Unlike login, this path has no network check and no channel step; it goes straight to the
     * account plugin.
     */
    override fun switchAccount(
        activity: Activity,
        switchParam: Map<String, Any>,
        callback: SwitchAccountCallback
    ) {
        behaviorLog.clear()
        BehaviorLogUtils.writeBehaviorLog(activity, logName, "${System.currentTimeMillis()} start switch")
        when (accountPlugin) {
            null -> {
                // noPlugin receives this callback as a LoginCallback and reports loginNoPlugin.
                noPlugin(callback, activity)
            }

            else -> {
                accountPlugin.switchAccount(activity, switchParam, object : com.velberia.shiyou.omnisdk.core.callback.inner.SwitchAccountCallback {
                    override fun onFailure(responseCode: Pair<Int, String>) {
                        callback.onFailure(responseCode)
                        behaviorLog.append("|end:f,${responseCode.first}")
                        saveBehaviorLog(activity)
                    }

                    override fun onSuccess(user: Map<String, Any>) {
                        setUserInfo(activity, callback)
                        behaviorLog.append("|end:s")
                        saveBehaviorLog(activity)
                    }

                    override fun onCancel() {
                        callback.onCancel()
                        behaviorLog.append("|end:c")
                        saveBehaviorLog(activity)
                    }

                })
            }
        }
    }

    override fun bindAccount(
        activity: Activity,
        bindParam: Map<String, Any>,
        callback: BindAccountCallback
    ) {
        behaviorLog.clear()
        BehaviorLogUtils.writeBehaviorLog(activity, logName, "${System.currentTimeMillis()} start bind")
        when (accountPlugin) {
            null -> {
                noPlugin(callback, activity)
            }

            else -> {
                accountPlugin.bindAccount(activity, bindParam, object : com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback {
                    override fun onFailure(responseCode: Pair<Int, String>) {
                        callback.onFailure(responseCode)
                        behaviorLog.append("|end:f,${responseCode.first}")
                        saveBehaviorLog(activity)
                    }

                    // Neither bindUser nor loginUser is read; the cache is refreshed from storage
                    // as for login.
                    override fun onSuccess(bindUser: Map<String, Any>, loginUser: Map<String, Any>) {
                        setUserInfo(activity, callback)
                        behaviorLog.append("|end:s")
                        saveBehaviorLog(activity)
                    }

                    override fun onCancel() {
                        callback.onCancel()
                        behaviorLog.append("|end:c")
                        saveBehaviorLog(activity)
                    }
                })
            }
        }
    }

    /**
     * Persists the accumulated trail under logName and then empties the buffer, so the next
     * operation's tokens start clean.
     */
    private fun saveBehaviorLog(context: Activity) {
        BehaviorLogUtils.saveBehaviorLog(context, logName, behaviorLog.toString())
        behaviorLog.clear()
    }

    /**
     * Used by login, switch and bind alike, so all three report loginNoPlugin and save a trail
     * ending in "|end:p-null".
     */
    private fun noPlugin(callback: LoginCallback, context: Activity) {
        LogUtils.e(
            TAG,
            SDK_NAME + "SDK account Failed, Please check whether the account plugin is configured in the [project_config.json] file."
        )
        callback.onFailure(OmniResponseCode.loginNoPlugin)
        behaviorLog.append("|end:p-null")
        saveBehaviorLog(context)
    }
}
