/*
 * Runs login, bind, switch and logout for the account plugin and routes their results through one
 * shared callback. login either sends channel user info to the server through BaseModel on an IO
 * coroutine, or opens OmniAccountMainActivity; bind and switch always open that activity.
 * bindCallback and switchCallback delegate to resultCallback, so starting any flow replaces the
 * callback of a flow still pending. A successful result is saved in UserDb and cached in
 * cacheLoggedInUser on the main thread. Logout reads the last logged-in stored user, may first
 * show a dialog for guests that offers binding, then posts the token to the server, and on success
 * deletes the stored user and logs out every registered account plugin.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.SDKApiService
import com.velberia.shiyou.omnisdk.plugin.account.model.BaseModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogParams
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserBuilder
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.utils.isNotGuestUser
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Singleton reached through getInstance; the private constructor leaves Holder as the only place
 * an instance is made.
 */
class AccountApi private constructor() {
    /**
     * 当前登录的用户
     */
    var cacheLoggedInUser: User? = null

    /**
     * The one callback slot for login, bind and switch; the callbackAccount* methods report to
     * whatever is stored here at the time they run.
     */
    internal var resultCallback: AccountApiCallback<User>? = null

    private val TAG = "${AccountApi::class.simpleName}#"

    /**
     * A delegated property, so reading or writing it reads or writes resultCallback itself.
     */
    private var bindCallback: AccountApiCallback<User>?
            by this::resultCallback

    private var switchCallback: AccountApiCallback<User>?
            by this::resultCallback

    /**
     * Yields 0 when no user is cached or the cached user has no authUserId.
     */
    val cacheLongUid: Long get() = cacheLoggedInUser?.authUserId?.toLong() ?: 0L

    /**
     * If no callback has been set, the error is only logged.
     */
    fun callbackAccountError(error: Pair<Int, String>) {
        LogUtils.debugE(TAG, "callbackAccountError => $error")
        resultCallback?.onError(error)
    }

    fun callbackAccountCancelled() {
        LogUtils.debugE(TAG, "callbackAccountCancelled() called")
        resultCallback?.onCancel()
    }

    /**
     * The stored logged-in state is cleared before saveOrUpdate runs. The cache and the callback
     * then get the record returned by saveOrUpdate, not the passed-in user, and are set on the
     * main thread.
     */
    fun callbackAccountResult(user: User) {
        CoroutineScope(Dispatchers.IO).launch {
            UserDb().clearLoggedInState()
            val savedUser = UserDb().saveOrUpdate(user)
            launch(Dispatchers.Main) {
                cacheLoggedInUser = savedUser
                resultCallback?.onSuccess(savedUser)
            }
        }
    }

    fun login(activity: Activity, loginParam: Map<String, Any>, callback: AccountApiCallback<User>) {

        // Cleared before either path starts, so a failed or cancelled login leaves no cached user.
        cacheLoggedInUser = null

        resultCallback = callback

        val _loginType = loginParam[ParamsKey.LOGIN_TYPE]

        // A value that is missing or not an Int, for example the String "2", becomes 0.
        val loginType: Int = if (_loginType is Int) _loginType else 0

        val appType = loginParam["app_type"] as? String ?: ""

        LogUtils.debugD(TAG, "login(...) called,loginType = $loginType")

        // A non-blank app_type selects the server channel login and ignores loginType. A value
        // such as "abc" goes to toSafeInt with 0 as the default.
        if (appType.isNotBlank()) {

            loginWithChannelUser(activity, appType.toSafeInt(0), loginParam)

        } else {

            OmniAccountMainActivity.login(activity, loginType)
        }
    }

    fun bindAccount(activity: Activity, bindParam: Map<String, Any?>, callback: AccountApiCallback<User>) {

        bindCallback = callback

        val _bindType = bindParam[ParamsKey.BIND_TYPE]

        val bindType = if (_bindType is Int) _bindType else 0

        LogUtils.debugD(TAG, "bindAccount(...) called,bindType = $bindType")

        // If the cache is empty, it is filled from the last logged-in stored user before the bind
        // screen opens.
        MainScope().launch {

            if (cacheLoggedInUser == null) {
                cacheLoggedInUser = UserDb().getLastLoggedInUser()
            }

            OmniAccountMainActivity.bind(activity, bindType)
        }
    }

    fun switchAccount(activity: Activity, switchParam: Map<String, Any?>, callback: AccountApiCallback<User>) {

        // Setting this overwrites resultCallback, which also replaces any pending login or bind
        // callback.
        switchCallback = callback

        val _switchType = switchParam[ParamsKey.SWITCH_TYPE]

        val switchType = if (_switchType is Int) _switchType else 0

        LogUtils.debugD(TAG, "switchAccount(...) called,switchType = $switchType")

        OmniAccountMainActivity.switch(activity, switchType)
    }


    private fun loginWithChannelUser(activity: Activity, channelType: Int, channelUserInfoMap: Map<String, Any>) {

        LogUtils.debugD(TAG, "loginWithChannelUser(...) called,channelType = $channelType")

        CoroutineScope(Dispatchers.IO).launch {
            // The BaseModel is built from the activity's baseContext, and the request runs off the
            // main thread.
            val model = BaseModel(activity.baseContext)
            val sgResult = model.loginWithChannelUser(channelUserInfoMap)
            handleChannelUserLoginResult(channelType, sgResult)
        }
    }

    /**
     * Maps the server reply to a callback. A null reply gives networkError, and code 5 with reason
     * "x" gives the error (5, "x"). Code 0 with a null result gives unknownError. Otherwise a User
     * is built with channelType and stored through callbackAccountResult.
     */
    private fun handleChannelUserLoginResult(channelType: Int, sgResult: SGResult<LoginResult>?) {

        // Switches to the main thread so the error callbacks fire there.
        CoroutineScope(Dispatchers.Main).launch {
            sgResult
                ?.also { result ->

                    if (result.code != 0) {
                        callbackAccountError(result.code to result.reason)
                    } else {

                        result.result
                            ?.also { loginResult ->

                                val user =
                                    UserBuilder(channelType)
                                        .populatedWithLoginResult(loginResult)
                                        .build()

                                callbackAccountResult(user)
                            }

                            ?: run {
                                callbackAccountError(OmniResponseCode.unknownError)
                            }
                    }
                }

                ?: run {
                    callbackAccountError(
                        ResponseCode.networkError
                    )
                }
        }
    }

    /**
     * The stored record is read on an IO coroutine. Only guest users see the warning dialog, and
     * the dialog must be shown on the UI thread.
     */
    fun logout(activity: Activity, callback: ResponseCallback) {
        LogUtils.debugD(TAG, "do logout")

        CoroutineScope(Dispatchers.IO).launch {
            val loggedInUser = UserDb().getLastLoggedInUser()

            if (loggedInUser != null) {
                val isGuestUser = !loggedInUser.isNotGuestUser()

                // When customBinding is true, guests are logged out without the warning.
                val ignoreGuestAccountWarning = ConfigUtil.customBinding

                if (isGuestUser && !ignoreGuestAccountWarning) {

                    activity.runOnUiThread {
                        showLogoutGuestAccountWarningTips(activity, loggedInUser, callback)
                    }

                } else {
                    logout(activity, loggedInUser, callback)
                }

            } else {
                // When no user is stored, no request is sent and logout is reported as successful,
                // with account plugins still notified.
                callbackLogoutSucceeded(activity, callback)
            }
        }
    }

    /**
     * The negative button logs the guest out anyway. The positive button runs bindAccount first
     * and then logs out the user returned by binding. A cancelled bind reports logoutFailed, and a
     * bind error passes its own error on. The dialog is closed only after a successful bind.
     */
    private fun showLogoutGuestAccountWarningTips(
        activity: Activity,
        user: User,
        callback: ResponseCallback
    ) {

        DialogUtil.showWarningDialog(activity, DialogParams(activity).apply {
            title = "omni_sg_account_warning_dialog_title"
            message = "omni_sg_account_guest_account_logged_out_tips"
            negativeBtnText = "omni_sg_account_guest_account_logged_out_continue_text"
            negativeBtnClickAction = { dialog: DialogInterface, _: Int ->
                logout(activity, user, callback)
                dialog.cancel()
            }
            positiveBtnText = "omni_sg_account_bind_tips_bind_button_text"
            // An empty map gives bindType 0. bindAccount replaces resultCallback with this
            // anonymous callback.
            positiveBtnClickAction = { dialog: DialogInterface, _: Int ->
                bindAccount(activity, emptyMap(), object : AccountApiCallback<User> {
                    override fun onSuccess(result: User) {
                        logout(activity, result, callback)
                        dialog.cancel()
                    }

                    override fun onCancel() {
                        callbackLogoutFailed(OmniResponseCode.logoutFailed, callback)
                    }

                    override fun onError(error: Pair<Int, String>) {
                        callbackLogoutFailed(error, callback)
                    }
                })
            }
        })
    }

    private fun logout(activity: Activity, user: User, callback: ResponseCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val accessToken = user.tokenId

            // Posts the user's tokenId as access_token with an empty extra list.
            val result: SGResult<Any>? =
                SDKApiService.postRequest(
                    HttpProxy.logout(
                        UrlManager.instance.sdkUrl.account.logout,
                        mapOf("access_token" to accessToken),
                        listOf()
                    )
                )

            // A null result counts as a network failure, and the local record is kept.
            if (result == null) {

                callbackLogoutFailed(ResponseCode.networkError, callback)

            } else {
                if (result.code != 0) {

                    callbackLogoutFailed(result.code to result.reason, callback)

                } else {

                    // The local record and the cached user are removed only after the server
                    // confirms with code 0, so a failed request leaves the user stored.
                    UserDb().deleteUserByToken(accessToken)
                    cacheLoggedInUser = null

                    callbackLogoutSucceeded(activity, callback)
                }
            }
        }
    }

    /**
     * Each plugin logout is launched separately on the main scope and its result is ignored.
     * logoutCallback.onSuccess runs at once without waiting for the plugins, on the calling
     * thread, which is the IO thread when reached from a logout coroutine.
     */
    private fun callbackLogoutSucceeded(activity: Activity, logoutCallback: ResponseCallback) {

        PluginManager.instance.getAccountPlugins().forEach {
            MainScope().launch {
                it.value.second.logout(activity, object : ResponseCallback {
                    override fun onFailure(responseCode: Pair<Int, String>) {}

                    override fun onSuccess() {}
                })
            }
        }

        logoutCallback.onSuccess()
    }

    /**
     * Passes the error straight on, with no retry and no change to stored users.
     */
    private fun callbackLogoutFailed(error: Pair<Int, String>, logoutCallback: ResponseCallback) {
        logoutCallback.onFailure(error)
    }

    /**
     * Takes no action for the activity's creation.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * Holder is initialized on first call to getInstance, which gives one lazily created,
     * thread-safe instance.
     */
    private object Holder {
        /**
         * Created when Holder is first accessed; JVM class initialization runs this only once.
         */
        val singletonInstance = AccountApi()
    }

    companion object {
        fun getInstance(): AccountApi =
            Holder.singletonInstance
    }
}
