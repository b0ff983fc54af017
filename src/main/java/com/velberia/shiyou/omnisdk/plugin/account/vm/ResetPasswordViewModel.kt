/*
 * Runs a three-step password reset: validate the email and send a code, verify the code to get a
 * uid, then reset the password for that uid. Local checks run synchronously. On failure they post
 * the code/reason pair to error and also return it, so callers can branch on the return value.
 * Each network call is launched in the shared coroutine scope and handed to setJob. Its handler
 * posts either an error pair or a success value to that step's own LiveData. The uid emitted by
 * checkCodeResult is the value resetPassword expects.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.UserInfo
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.ResetPasswordModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.DataUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetPasswordViewModel(
    private val model: ResetPasswordModel,
    coroutineScope: CoroutineScope
) : BaseViewModel(coroutineScope) {

    /**
     * Single failure stream for every step, fed by DataUtil check results, ResponseCode constants,
     * or server code and reason.
     */
    private val _error = MutableLiveData<Pair<Int, String>>()
    val error: LiveData<Pair<Int, String>> get() = _error

    private val _sendCodeResult = MutableLiveData<Boolean>()
    val sendCodeResult: LiveData<Boolean>
        get() = _sendCodeResult

    /**
     * Holds the uid from a successful code check, for the later resetPassword call.
     */
    private val _checkCodeResult = MutableLiveData<Long>()
    val checkCodeResult: LiveData<Long>
        get() = _checkCodeResult

    private val _resetPasswordResult = MutableLiveData<Boolean>()
    val resetPasswordResult: LiveData<Boolean>
        get() = _resetPasswordResult


    //<editor-fold desc="发送验证码">
    fun checkEmail(email: String): Pair<Int, String> {
        val result = DataUtil.checkEmail(email)
        // The result is returned on both paths; only a failure is also posted to error.
        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
            return result
        }
        return result
    }

    fun sendCode(email: String) {
        setJob(
            coroutineScope.launch {
                val result = model.sendCode(email)
                handleSendCodeResult(result)
            }
        )
    }

    /**
     * A null result counts as a network failure, any nonzero code forwards the server's code and
     * reason, and only code 0 posts true.
     */
    private fun handleSendCodeResult(result: SGResult<Any>?) {
        if (result == null) {
            _error.postValue(ResponseCode.networkError)
            return
        }
        if (result.code != 0) {
            _error.postValue(result.code to result.reason)
            return
        }

        _sendCodeResult.postValue(true)
    }
    //</editor-fold desc="发送验证码">

    //<editor-fold desc="校验验证码">
    fun checkEmailAndCode(email: String, code: String): Pair<Int, String> {
        // The email is checked before the code, and the first failure returns early, so at most
        // one error is posted per call.
        var result = DataUtil.checkEmail(email)
        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
            return result
        }
        result = DataUtil.checkVerificationCode(code)
        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
            return result
        }
        return result
    }

    fun checkCode(email: String, code: String) {
        setJob(
            coroutineScope.launch {
                val result = model.checkCode(email, code)
                handleCheckCodeResult(result)
            }
        )
    }

    private fun handleCheckCodeResult(result: SGResult<UserInfo>?) {
        if (result == null) {
            _error.postValue(ResponseCode.networkError)
            return
        }
        // Code 0 with a null result is still a failure and posts the server's code and reason
        // pair.
        if (result.code != 0 || result.result == null) {
            _error.postValue(result.code to result.reason)
            return
        }

        // The check above rules out a null result, so the posted value comes from its uid.
        _checkCodeResult.postValue(result.result?.uid ?: 0L)
    }
    //</editor-fold desc="校验验证码">

    //<editor-fold desc="重置密码">
    fun checkPasswords(password: String, confirmPassword: String): Pair<Int, String> {
        var result = DataUtil.checkRegisterPassword(password)
        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
            return result
        }

        // Matching is checked only after the password passes the strength rule, so a weak and
        // mismatched pair reports the DataUtil error, not passwordNotTheSameError.
        if (password != confirmPassword) {
            result = ResponseCode.passwordNotTheSameError
            _error.postValue(result)
            return result
        }

        return result
    }

    fun resetPassword(uid: Long, password: String) {
        setJob(
            coroutineScope.launch {
                val result = model.resetPassword(uid, password)
                handleResetPasswordResult(result)
            }
        )
    }

    /**
     * Follows the same null, nonzero and success rules as the send-code handler.
     */
    private fun handleResetPasswordResult(result: SGResult<Any>?) {
        if (result == null) {
            _error.postValue(ResponseCode.networkError)
            return
        }
        if (result.code != 0) {
            _error.postValue(result.code to result.reason)
            return
        }

        _resetPasswordResult.postValue(true)
    }
    //</editor-fold desc="重置密码">
}
