/*
 * Runs a two-step password reset screen: first an email and a verification code, then a new
 * password entered twice. Each button validates its input through the view model, and only when
 * that returns ResponseCode.succeeded does it show a processing dialog and start the request. The
 * observers set up in initViewModel close the dialog and move the flow on. Both steps share one
 * header and back button, and currentAction records which step is showing. The uid returned by the
 * code check is later sent with the new password.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.vm.ResetPasswordViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import kotlinx.coroutines.delay

class OmniResetPasswordFragment : BaseFragment() {

    private val headerTitleTv: TextView by FragmentViewPropertyDelegate()

    private val getCodeContainer: LinearLayout by FragmentViewPropertyDelegate()
    private val usernameInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val codeInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val getButton: Button by FragmentViewPropertyDelegate()
    private val nextButton: Button by FragmentViewPropertyDelegate()

    /**
     * These hold the latest text from the input watchers and start empty, so each button reads
     * whatever was last typed.
     */
    private var emailAccount = ""
    private var verifyCode = ""

    private val resetPasswordContainer: LinearLayout by FragmentViewPropertyDelegate()
    private val passwordInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val confirmPasswordInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val resetButton: Button by FragmentViewPropertyDelegate()

    private var password = ""
    private var confirmPassword = ""

    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()

    /**
     * This is the number the next countdown tick shows. countDown resets it to 60 and the loop
     * lowers it to -1.
     */
    private var seconds = 60
    /**
     * This is a generation counter: each countDown call bumps it, and any loop holding an older
     * value stops at its next check.
     */
    private var countDownRun = 0
    /**
     * Stays 0 until checkCodeResult delivers a value, and resetPassword sends whatever it holds.
     */
    private var uid: Long = 0
    /**
     * Created on first access, with the fragment as its store owner, and also assigned to vm.
     */
    private val viewModel: ResetPasswordViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(requireContext().applicationContext, coroutineScope)
        ).get(
            ResetPasswordViewModel::class.java
        ).also {
            vm = it
        }
    }

    override fun initView() {
        backImageButton.setAction {
            goBack()
        }

        showGetEmailAndCodeView()
    }

    /**
     * Called from initView and again from goBack. Going back therefore restores the header and
     * listeners but keeps the typed email and code values.
     */
    private fun showGetEmailAndCodeView() {
        currentAction = Action.GET_EMAIL_AND_CODE
        getCodeContainer.visibility = View.VISIBLE
        resetPasswordContainer.visibility = View.GONE

        requireContext().let {
            headerTitleTv.text = "omni_sg_account_reset_title_text".getString(it)
        }
        usernameInputWidget.setTextWatcher {
            emailAccount = it
        }
        codeInputWidget.setTextWatcher {
            verifyCode = it
        }

        // Taps only run local validation until it passes. A failed check sends nothing and shows
        // no dialog.
        getButton.setAction {
            getVerificationCode()
        }
        nextButton.setAction {
            checkCode()
        }
    }

    private fun showResetPasswordView() {
        currentAction = Action.RESET_PASSWORD
        resetPasswordContainer.visibility = View.VISIBLE
        getCodeContainer.visibility = View.GONE

        requireContext().let {
            headerTitleTv.text = "omni_sg_account_reset_password_title_text".getString(it)
        }
        passwordInputWidget.setTextWatcher {
            password = it
        }
        confirmPasswordInputWidget.setTextWatcher {
            confirmPassword = it
        }

        resetButton.setAction {
            resetPassword()
        }
    }

    override fun initViewModel() {
        viewModel.run {
            sendCodeResult.observe(this@OmniResetPasswordFragment) {
                dismissProcessingDialog()
                countDown()
            }
            // The view switches before uid is stored. Both steps run in one main-thread callback,
            // so no reset tap can come between them.
            checkCodeResult.observe(this@OmniResetPasswordFragment) {
                dismissProcessingDialog()
                showResetPasswordView()
                uid = it
            }
            // A successful reset leaves the screen entirely rather than returning to the first
            // step.
            resetPasswordResult.observe(this@OmniResetPasswordFragment) {
                dismissProcessingDialog()
                navigateBack()
            }
            // Errors from any request close the dialog and show the message. The flow stays on its
            // current step, so the user can retry.
            error.observe(this@OmniResetPasswordFragment) {
                dismissProcessingDialog()
                showMessage(it)
            }
        }

    }

    private fun getVerificationCode() {
        if (viewModel.checkEmail(emailAccount) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.sendCode(emailAccount)
        }
    }

    private fun checkCode() {
        if (viewModel.checkEmailAndCode(emailAccount, verifyCode) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.checkCode(emailAccount, verifyCode)
        }
    }

    private fun resetPassword() {
        if (viewModel.checkPasswords(password, confirmPassword) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.resetPassword(uid, password)
        }
    }

    //返回
    private var currentAction: Action = Action.GET_EMAIL_AND_CODE

    private fun goBack() {
        // Back from the password step returns to the code step, and back from the code step leaves
        // the screen.
        if (currentAction == Action.RESET_PASSWORD) {
            showGetEmailAndCodeView()
        } else {
            navigateBack()
        }
    }

    private enum class Action {
        GET_EMAIL_AND_CODE, RESET_PASSWORD
    }

    // Emits the remaining seconds once per second to drive the resend button state
    private fun countDown() {
        // Each successful send restarts the count from 60. A loop that is already running sees
        // that a newer one has started and stops, so only one loop counts down the field.
        seconds = 60
        // The loop captures its own generation number so it can tell when a newer countDown has
        // replaced it.
        val run = ++countDownRun
        // The builder block runs while the observer tied to viewLifecycleOwner is active.
        liveData {
            try {
                // Starting at 60, it emits 60, 59, and so on down to 0, then exits when seconds
                // becomes -1. That is 61 values about one second apart.
                while (run == countDownRun && seconds >= 0) {
                    emit(seconds--)
                    delay(1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(0)
            }
        }.observe(viewLifecycleOwner) { num ->
            if (num == 0) {
                getButton.isEnabled = true
                getButton.background = "omni_sg_account_get_code_button_bg".getDrawable(requireContext())
                getButton.text = "omni_sg_account_reset_get_code_button_text".getString(requireContext())
            } else {
                getButton.isEnabled = false
                getButton.background = "omni_sg_account_get_code_button_disabled_bg".getDrawable(requireContext())
                getButton.text = "omni_sg_account_reset_get_code_button_text".getString(requireContext()) + "(" + num.toString() + ")"
            }
        }
    }
}
