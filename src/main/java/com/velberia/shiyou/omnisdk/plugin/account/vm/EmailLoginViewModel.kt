/*
 * Validates and submits an email login or registration, then fetches the user's info with the
 * returned access token and publishes a User built from the email, the password and that info.
 * Login and register both store the credentials and feed into handleLoginResult. On code 0 it
 * saves the token and starts getUserInfo, whose handler pairs the saved token with the fetched
 * user info. The check methods validate input locally and post any failure to error. Because email
 * and password are lateinit, the user-info step needs login or register to have run first.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velberia.shiyou.omnisdk.core.entity.AccessToken
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.EmailLoginModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.DataUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildEmailUserWithLoginResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EmailLoginViewModel(
    private val model: EmailLoginModel,
    coroutineScope: CoroutineScope
) : BaseViewModel(coroutineScope) {

    val error: LiveData<Pair<Int, String>>
        get() = _error
    val loginResult: LiveData<User>
        get() = _loginResult

    private val _error = MutableLiveData<Pair<Int, String>>()
    private val _loginResult = MutableLiveData<User>()

    /**
     * Kept between the two network calls so the final LoginResult can combine it with the fetched
     * user info.
     */
    private var token: AccessToken? = null
    private lateinit var email: String
    private lateinit var password: String

    /**
     * The password is checked only if the email passes, so at most one failure, the first found,
     * is returned and posted.
     */
    fun checkLoginData(email: String, password: String): Pair<Int, String> {
        var result = DataUtil.checkEmail(email)
        if (result == ResponseCode.succeeded)
            result = DataUtil.checkLoginPassword(password)
        if (result != ResponseCode.succeeded)
            _error.postValue(result)
        return result
    }

    fun login(email: String, password: String) {
        this.email = email
        this.password = password
        setJob(coroutineScope.launch {
            handleLoginResult(model.login(email, password))
        })
    }

    /**
     * Same flow as checkLoginData, but the password uses the registration rule.
     */
    fun checkRegisterData(email: String, password: String): Pair<Int, String> {
        var result = DataUtil.checkEmail(email)
        if (result == ResponseCode.succeeded)
            result = DataUtil.checkRegisterPassword(password)
        if (result != ResponseCode.succeeded)
            _error.postValue(result)
        return result
    }

    fun register(email: String, password: String) {
        this.email = email
        this.password = password
        setJob(coroutineScope.launch {
            handleLoginResult(model.register(email, password))
        })
    }

    /**
     * With code 0 but no access token in the result, neither loginResult nor error receives a
     * value.
     */
    private fun handleLoginResult(result: SGResult<LoginResult>?) {
        result?.let {
            if (0 == it.code) {
                token = it.result?.accessToken
                token?.let { token -> getUserInfo(token) }
            } else
                _error.postValue(ServerResponseCode.getError(it.code to it.reason))
        } ?: _error.postValue(ResponseCode.networkError)
    }

    private fun getUserInfo(accessToken: AccessToken) {
        setJob(coroutineScope.launch {
            handleGetUserInfoResult(model.getUserInfo(accessToken.id, accessToken.uid))
        })
    }

    /**
     * A null result posts networkError; a non-zero code is posted with the server's code and
     * reason unchanged.
     */
    private fun handleGetUserInfoResult(result: SGResult<LoginResult>?) {
        result?.let {
            if (0 == it.code) {
                _loginResult.postValue(
                    buildEmailUserWithLoginResult(
                        email, password,
                        result.result?.userInfo.run {
                            LoginResult(token, this)
                        }
                    )
                )
            } else
                _error.postValue(it.code to it.reason)
        } ?: _error.postValue(ResponseCode.networkError)
    }

}
