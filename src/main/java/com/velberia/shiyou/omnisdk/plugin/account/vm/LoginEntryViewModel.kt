/*
 * Drives account login flows and reports each outcome through three LiveData streams: a built
 * User, an error code and message pair, or a device bound type. Third-party login hands off to an
 * account plugin looked up by name, then sends that plugin's user map to the model. Guest login
 * first asks for the device's bound state, logs in as guest only when the server reports the
 * device as not bound, and then fetches user info with the returned token. Silent login fetches
 * user info for a stored user. Fields set when a flow starts are read later by its result
 * handlers, so starting a second flow before the first finishes overwrites what the first handler
 * reads.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.callback.inner.LoginCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.AccessToken
import com.velberia.shiyou.omnisdk.core.entity.BoundState
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResult
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildGuestUserWithLoginResult
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildSilentUserWithUserInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each server call runs on the given coroutine scope, and its job is passed to setJob. Results are
 * published with postValue, which may be called from any thread.
 */
class LoginEntryViewModel(private val model: LoginEntryModel, coroutineScope: CoroutineScope) :
    BaseViewModel(coroutineScope) {
    /**
     * Set by each entry point: third-party login uses the caller's type and guest login sets 1.
     * Read when building a channel user.
     */
    private var accountType = 0
    /**
     * JSON of the plugin's user map with app_type added, kept so the channel user built after the
     * server replies can carry it.
     */
    private var channelUserInfo: String = ""

    /**
     * Assigned by loginWithSilentUser before its coroutine starts, so the handler that reads it
     * always sees it set.
     */
    private lateinit var silentUser: User

    private val _getDeviceBoundResult: MutableLiveData<Int> = MutableLiveData()
    private val _loginResult: MutableLiveData<User> = MutableLiveData()
    private val _error: MutableLiveData<Pair<Int, String>> = MutableLiveData()
    /**
     * Token from guest login, used both for the user-info request and in the LoginResult built
     * from its reply.
     */
    private var tempAccessToken: AccessToken? = null
    /**
     * Kept so onActivityResult reaches the same plugin that started the login. It stays empty
     * until the first third-party login.
     */
    private var pluginName = ""

    val getDeviceBoundResult: LiveData<Int>
        get() = _getDeviceBoundResult
    val loginResult: LiveData<User>
        get() = _loginResult
    val error: LiveData<Pair<Int, String>>
        get() = _error

    fun loginWithThirdPartyAccount(activity: Activity, type: Int, accountPluginName: String) {
        accountType = type
        pluginName = accountPluginName

        // Each map value is a pair whose second part is the plugin. If the lookup or that part is
        // null, login is never called and the elvis posts unknownError.
        val plugin = PluginManager.instance.getAccountPlugins()[pluginName]
        plugin?.second?.login(activity, emptyMap(), object : LoginCallback {
            override fun onSuccess(user: Map<String, Any>) {
                val loginUserMap = user.toMutableMap()
                // For example, a plugin map {openid=x} with type 3 becomes {openid=x, app_type=3}
                // before it is logged and sent.
                loginUserMap["app_type"] = accountType
                LogUtils.debugI(TAG, "loginUserMap = $loginUserMap")
                channelUserInfo = loginUserMap.toJson()
                setJob(coroutineScope.launch {
                    val result = model.loginWithThirdPartyAccount(loginUserMap)
                    handleThirdPartyAccountLoginResult(result)
                })
            }

            override fun onFailure(responseCode: Pair<Int, String>) {
                _error.postValue(responseCode)
            }

            override fun onCancel() {
                _error.postValue(ResponseCode.cancelled)
            }

        }) ?: _error.postValue(OmniResponseCode.unknownError)
    }

    /**
     * A non-zero code posts the mapped server error, and a null result posts networkError. Only
     * code 0 with a payload builds and posts a channel user.
     */
    internal fun handleThirdPartyAccountLoginResult(result: SGResult<LoginResult>?) {
        val loginResult: LoginResult? = if (result != null) {
            if (result.code == 0) {
                result.result
            } else {
                _error.postValue(ServerResponseCode.getError(result.code to result.reason))
                null
            }
        } else {
            _error.postValue(ResponseCode.networkError)
            null
        }
        loginResult?.let {
            val user = buildChannelUserWithLoginResult(accountType, channelUserInfo, it)
            _loginResult.postValue(user)
        }
    }

    fun loginGuest() {
        accountType = 1
        setJob(coroutineScope.launch {
            val result = model.getDeviceBoundState()
            handleGetDeviceBoundState(result)
        })
    }

    private fun handleGetDeviceBoundState(result: SGResult<BoundState>?) {
        if (result != null) {
            // Guest login is attempted only for the not-bound code. Any other outcome stops here.
            if (result.code == ServerResponseCode.deviceNotBound.first) {
                setJob(coroutineScope.launch {
                    val result = model.loginGuest()
                    handleGuestLoginResult(result)
                })
            } else if (result.code == 0 && (result.result?.boundType ?: 0) > 0) {
                _getDeviceBoundResult.postValue(result.result!!.boundType)
            } else {
                _error.postValue(result.code to result.reason)
            }
        } else {
            _error.postValue(ResponseCode.networkError)
        }
    }

    internal fun handleGuestLoginResult(result: SGResult<LoginResult>?) {
        val loginResult: LoginResult? = if (result != null) {
            if (result.code == 0) {
                result.result
            } else {
                _error.postValue(ServerResponseCode.getError(result.code to result.reason))
                null
            }
        } else {
            _error.postValue(ResponseCode.networkError)
            null
        }
        // A successful reply without an access token posts nothing on any stream.
        loginResult?.accessToken?.let {
            loginWithAccessToken(it)
        }
    }

    /**
     * 该方法在loginGuest时被调用
     */
    private fun loginWithAccessToken(token: AccessToken) {
        tempAccessToken = token
        // 获取用户信息
        setJob(coroutineScope.launch {
            val result = model.getUserInfo(tempAccessToken!!.id, tempAccessToken!!.uid)
            handleGetGuestUserInfoResult(result)
        })
    }

    /**
     * Same code and null checks as the other handlers. On success, the stored guest token is
     * paired with the fetched userInfo to build the guest user.
     */
    private fun handleGetGuestUserInfoResult(result: SGResult<LoginResult>?) {
        val loginResult = if (result != null) {
            if (result.code == 0) {
                result.result
            } else {
                _error.postValue(ServerResponseCode.getError(result.code to result.reason))
                null
            }
        } else {
            _error.postValue(ResponseCode.networkError)
            null
        }
        loginResult?.let {
            val user = buildGuestUserWithLoginResult(
                LoginResult(
                    tempAccessToken,
                    it.userInfo
                )
            )
            _loginResult.postValue(user)
        }
    }

    fun loginWithSilentUser(user: User) {
        silentUser = user

        // 获取用户信息
        setJob(coroutineScope.launch {
            val result = model.getUserInfo(silentUser.tokenId, silentUser.authUserId.toLong())
            handleGetSilentUserInfoResult(result)
        })
    }

    /**
     * On success, the stored silent user is combined with the fetched userInfo.
     */
    private fun handleGetSilentUserInfoResult(result: SGResult<LoginResult>?) {
        val loginResult = if (result != null) {
            if (result.code == 0) {
                result.result
            } else {
                _error.postValue(ServerResponseCode.getError(result.code to result.reason))
                null
            }
        } else {
            _error.postValue(ResponseCode.networkError)
            null
        }
        loginResult?.let {
            val user = buildSilentUserWithUserInfo(silentUser, it.userInfo!!)
            _loginResult.postValue(user)
        }
    }

    /**
     * Generic form of the check repeated in the handlers. It returns the payload on code 0, and
     * otherwise posts the mapped server error, or networkError for a null result, and returns
     * null.
     */
    private fun <T> checkSGResult(result: SGResult<T>?): T? {
        if (result != null) {
            return if (result.code == 0)
                result.result
            else {
                _error.postValue(ServerResponseCode.getError(result.code to result.reason))
                null
            }
        } else {
            _error.postValue(ResponseCode.networkError)
            return null
        }
    }

    /**
     * Forwards activity results to the plugin chosen by the last third-party login, so plugins
     * that complete login through another activity can finish.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        val plugin = PluginManager.instance.getAccountPlugins()[pluginName]
        plugin?.second?.onActivityResult(activity, requestCode, resultCode, data)
    }
}
