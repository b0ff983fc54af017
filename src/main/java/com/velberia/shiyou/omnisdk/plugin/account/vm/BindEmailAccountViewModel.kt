/*
 * Binds an email and password to the cached SDK account, then signs in with them and fetches the
 * profile, publishing the finished User on bindResult. Each step is launched by the previous
 * step's handler, so the chain runs bind, then login, then user info, and any failure stops it.
 * Every failure is posted to error: a null response becomes a network error, a failed bind is
 * translated through ServerResponseCode, and failed login or user-info calls post their raw code
 * and reason.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velberia.shiyou.omnisdk.core.entity.AccessToken
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEmailAccountModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.DataUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildEmailUserWithLoginResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BindEmailAccountViewModel(
    private val model: BindEmailAccountModel,
    coroutineScope: CoroutineScope
) : BaseViewModel(coroutineScope) {
    private val _error: MutableLiveData<Pair<Int, String>> = MutableLiveData()
    val error: LiveData<Pair<Int, String>>
        get() = _error
    private val _bindResult: MutableLiveData<User> = MutableLiveData()
    val bindResult: LiveData<User>
        get() = _bindResult

    /**
     * Kept from bind() because the login step signs in with the same credentials and the final
     * User is built from them.
     */
    private var bindEmail: String = ""

    private var bindPassword: String = ""

    private var sdkLongUid: Long = 0L

    /**
     * Set by the login step and later joined with the user-info response, which supplies only
     * userInfo.
     */
    private var token: AccessToken? = null

    /**
     * The password is checked only if the email passes, so at most one failure is returned and
     * posted.
     */
    fun checkBindData(email: String, password: String): Pair<Int, String> {
        var error = DataUtil.checkEmail(email)
        if (error == ResponseCode.succeeded) {
            error = DataUtil.checkRegisterPassword(password)
        }
        if (error != ResponseCode.succeeded) {
            _error.postValue(error)
        }
        return error
    }

    fun bind(email: String, password: String) {
        sdkLongUid = AccountApi.getInstance().cacheLongUid
        bindEmail = email
        bindPassword = password

        setJob(
            coroutineScope.launch {
                val result = model.bind(sdkLongUid, email, password)
                handleBindResult(result)
            }
        )
    }

    private fun handleBindResult(result: SGResult<Any>?) {
        // A null result, meaning no usable response, is treated as a network error.
        if (result == null) {
            _error.postValue(ResponseCode.networkError)
        } else {
            if (result.code == 0) {
                // 绑定完成，用绑定的账号密码登录到账号系统
                loginWithEmailAndPassword()
            } else {
                _error.postValue(ServerResponseCode.getError(result.code to result.reason))
            }
        }
    }

    private fun loginWithEmailAndPassword() {
        setJob(
            coroutineScope.launch {
                val result = model.login(bindEmail, bindPassword)
                handleLoginResult(result)
            }
        )
    }

    private fun handleLoginResult(result: SGResult<LoginResult>?) {
        if (result != null) {
            if (result.code == 0) {
                //登录完成，调用用户信息接口
                token = result.result?.accessToken
                // A successful login that carries no token is reported as a network error, and
                // user info is not requested.
                token?.let { getUserInfo(it) } ?: _error.postValue(ResponseCode.networkError)
            } else {
                _error.postValue(result.code to result.reason)
            }
        } else {
            _error.postValue(ResponseCode.networkError)
        }
    }

    private fun getUserInfo(accessToken: AccessToken) {
        setJob(
            coroutineScope.launch {
                val result = model.getUserInfo(accessToken.id, accessToken.uid)
                handleGetUserInfoResult(result)
            }
        )
    }

    private fun handleGetUserInfoResult(result: SGResult<LoginResult>?) {
        if (result != null) {
            if (result.code == 0) {
                // The token comes from the login step, and userInfo comes from this response.
                val loginR = LoginResult(token, result.result?.userInfo)
                val user = buildEmailUserWithLoginResult(bindEmail, bindPassword, loginR)
                _bindResult.postValue(user)
            } else {
                _error.postValue(result.code to result.reason)
            }
        } else {
            _error.postValue(ResponseCode.networkError)
        }
    }
}
