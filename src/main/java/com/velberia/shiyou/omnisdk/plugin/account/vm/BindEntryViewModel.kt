/*
 * Binds a third-party account to the cached SDK user and then logs in with it, publishing either
 * the resulting User or an error pair through LiveData. bindWithThirdPartyAccount looks up the
 * named account plugin and lets it run its own bind flow. On success the bind data goes to the
 * model, and a server code of 0 starts a second model call that logs in with the stored login map.
 * The type, uid, plugin name and login map are kept in fields because the callback and the later
 * coroutine steps read them after the call returns.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.callback.inner.BindAccountCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BindEntryViewModel(
    private val model: BindEntryModel,
    coroutineScope: CoroutineScope
) : BaseViewModel(coroutineScope) {

    val error: LiveData<Pair<Int, String>>
        get() = _error
    val bindResult: LiveData<User>
        get() = _bindResult

    private val _error = MutableLiveData<Pair<Int, String>>()
    private val _bindResult = MutableLiveData<User>()

    /**
     * Stamped into the bind map as auth_type and the login map as app_type, and also passed when
     * building the final User.
     */
    private var accountType = 0
    private var sdkLongUid = 0L
    private var pluginName = ""

    /**
     * Filled in by the plugin's onSuccess and read twice later: by the login request and,
     * serialized to JSON, by the User builder.
     */
    private var loginUserMap = mapOf<String, Any>()

    fun bindWithThirdPartyAccount(activity: Activity, type: Int, accountPluginName: String) {
        accountType = type
        pluginName = accountPluginName
        sdkLongUid = AccountApi.getInstance().cacheLongUid
        // If no plugin is registered under this name, or its second element is null, the callback
        // is never created and unknownError is posted instead.
        PluginManager.instance.getAccountPlugins()[pluginName]?.second
            ?.bindAccount(
                activity, mapOf(),
                object : BindAccountCallback {
                    override fun onSuccess(
                        bindUser: Map<String, Any>,
                        loginUser: Map<String, Any>
                    ) {
                        val bindUserMap = bindUser.plus("auth_type" to accountType)
                        // plus returns a new map, so the plugin's own maps are left as they were.
                        loginUserMap = loginUser.plus("app_type" to accountType)
                        LogUtils.debugI(TAG, "bindUserMap = $bindUserMap")
                        LogUtils.debugI(TAG, "loginUserMap = $loginUserMap")
                        // The server bind call runs in a coroutine on the shared scope, since the
                        // plugin callback may arrive on any thread.
                        setJob(coroutineScope.launch {
                            handleBindResult(model.bindWithThirdPartyAccount(sdkLongUid, bindUserMap))
                        })
                    }

                    override fun onFailure(responseCode: Pair<Int, String>) {
                        _error.postValue(responseCode)
                    }

                    override fun onCancel() {
                        _error.postValue(ResponseCode.cancelled)
                    }
                }
            ) ?: _error.postValue(OmniResponseCode.unknownError)
    }

    /**
     * A null result is treated as a network failure; code 0 moves on to the login step, and any
     * other code is translated through ServerResponseCode.getError.
     */
    private fun handleBindResult(result: SGResult<Any>?) {
        if (result == null)
            _error.postValue(ResponseCode.networkError)
        else if (0 == result.code)
            loginWithThirdPartyAccount()
        else
            _error.postValue(ServerResponseCode.getError(result.code to result.reason))
    }

    private fun loginWithThirdPartyAccount() {
        setJob(coroutineScope.launch {
            handleThirdPartyAccountLoginResult(model.loginWithThirdPartyAccount(loginUserMap))
        })
    }

    private fun handleThirdPartyAccountLoginResult(result: SGResult<LoginResult>?){
        if (result == null)
            _error.postValue(ResponseCode.networkError)
        else if (0 == result.code){
            // The not-null assertion throws if the server reports code 0 but sends no result body.
            val user = buildChannelUserWithLoginResult(accountType, loginUserMap.toJson(), result.result!!)
            _bindResult.postValue(user)
        }
        else
            _error.postValue(result.code to result.reason)

    }

    /**
     * Forwards activity results to the plugin chosen by the last bind call, because some plugins
     * finish their flow through a result Intent.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PluginManager.instance.getAccountPlugins()[pluginName]?.second
            ?.onActivityResult(activity, requestCode, resultCode, data)
    }

}
