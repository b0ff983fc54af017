/*
 * Collects an email and password to link to the current account, then reports the linked user or a
 * cancellation through AccountApi. Text watchers keep bindEmail and bindPassword current as the
 * user types. Pressing the button validates them through the view model and, only when that
 * returns succeeded, shows a processing dialog and starts the request. The bindResult and error
 * observers both close that dialog, then either report the user and exit or show the message.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.widget.Button
import android.widget.ImageButton

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEmailAccountViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

import androidx.lifecycle.ViewModelProvider

/**
 * 绑定邮箱界面
 */
class OmniBindEmailAccountFragment : BaseFragment() {

    private val usernameInputWidget by FragmentViewPropertyDelegate<OmniAccountInputWidget>()

    private val passwordInputWidget by FragmentViewPropertyDelegate<OmniAccountInputWidget>()

    private val button by FragmentViewPropertyDelegate<Button>()

    private val backImageButton by FragmentViewPropertyDelegate<ImageButton>()

    /**
     * Both start empty, so pressing the button before typing validates empty strings.
     */
    private var bindEmail = ""
    private var bindPassword = ""

    /**
     * This is created lazily on first use, with the application context so the factory does not
     * hold the fragment's context. Setting vm registers the model with the base fragment.
     */
    private val viewModel: BindEmailAccountViewModel by lazy {
        ViewModelFactory(requireContext().applicationContext, coroutineScope).run {
            ViewModelProvider(this@OmniBindEmailAccountFragment, this).get(BindEmailAccountViewModel::class.java)
        }.apply { vm = this }
    }

    override fun initView() {
        usernameInputWidget.setTextWatcher { bindEmail = it }
        passwordInputWidget.setTextWatcher { bindPassword = it }
        button.setAction { bind() }
        backImageButton.setAction { goBack() }
    }

    /**
     * The first access to viewModel here creates the model; both observers stop with the
     * fragment's lifecycle.
     */
    override fun initViewModel() {
        viewModel.run {
            bindResult.observe(this@OmniBindEmailAccountFragment) {
                dismissProcessingDialog()
                handleBindEmailResult(it)
            }
            error.observe(this@OmniBindEmailAccountFragment) {
                dismissProcessingDialog()
                showMessage(it)
            }
        }
    }

    private fun handleBindEmailResult(user: User) {
        // 绑定邮箱账号成功
        AccountApi.getInstance().callbackAccountResult(user)
        finishAndExit()
    }

    private fun bind() {
        // Any result other than succeeded does nothing here, so no dialog is shown and no request
        // is sent.
        if (viewModel.checkBindData(bindEmail, bindPassword) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.bind(bindEmail, bindPassword)
        }
    }

    private fun goBack() {
        // On the first screen of the flow, going back ends the whole flow as a cancellation;
        // deeper screens pop back instead.
        if (isRootFragment()) {
            cancel()
        } else {
            navigateBack()
        }
    }

    private fun cancel() {
        AccountApi.getInstance().callbackAccountCancelled()
        finishAndExit()
    }
}
