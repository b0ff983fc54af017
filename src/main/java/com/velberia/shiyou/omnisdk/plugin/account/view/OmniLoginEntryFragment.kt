/*
 * Runs the login entry screen. It reads the last logged-in user from UserDb, then either logs in
 * again automatically, logs straight into the requested account type in single-type mode, or
 * reveals the account option list. Outcomes come back through three LiveData streams of
 * LoginEntryViewModel, observed in initViewModel. Each observer first dismisses the processing
 * dialog and then calls a handler. The fields loginType, lastLoggedInUser, processingLoginType,
 * silentMode and hidden decide how those handlers react: single-type mode reports the outcome to
 * AccountApi and exits, while the option list mode falls back to showing the options.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.getStringId
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogParams
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.utils.canAutoLogin
import com.velberia.shiyou.omnisdk.plugin.account.utils.isTokenValid
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import kotlinx.coroutines.launch

internal class OmniLoginEntryFragment : BaseFragment() {
    private val headerImageButton: ImageButton by FragmentViewPropertyDelegate()
    private val accountOptionsRecyclerView: OmniAccountOptionsRecyclerView by FragmentViewPropertyDelegate()

    private val userTermsTextView: TextView by FragmentViewPropertyDelegate()
    private val checkBox: CheckBox by FragmentViewPropertyDelegate()

    // 读取时若未勾选用户协议则弹出提示
    private var userTermsChecked = true
        get() {
            // Reading this property has a side effect. Every read while it is false shows the
            // terms warning, so each `if (userTermsChecked)` guard both blocks the login and tells
            // the user why. It starts true, so logins go ahead until the box is unchecked.
            if (!field) {
                showUncheckUserTermsWarning()
            }
            return field
        }

    private val viewModel: LoginEntryViewModel by lazy {
        // Created on first access, with the application context and this fragment's
        // coroutineScope, and also stored in vm.
        ViewModelProvider(this, ViewModelFactory(requireContext().applicationContext, coroutineScope))
            .get(LoginEntryViewModel::class.java)
            .also { vm = it }
    }

    /**
     * Comes from the "loginType" argument. 0 shows the option list; any positive value selects
     * single-type mode. Value 1 means guest, 2 means email, and other values go to third-party
     * login.
     */
    private var loginType: Int = 0
    private var lastLoggedInUser: User? = null

    /**
     * Records which login is in flight so handleLoginResult can tell a guest tap (1) from the
     * others. The token login sets it to 0.
     */
    private var processingLoginType = 0
    /**
     * True while a stored refresh token is being used. In that state a device-bound result logs in
     * to the bound type instead of showing a warning.
     */
    private var silentMode = false

    private val singleTypeLoginMode: Boolean
        get() = loginType > 0

    override fun initView() {
        // The options stay hidden until automatic login is impossible or fails.
        hidden = true
        accountOptionsRecyclerView.initialize(OmniAccountOptionsRecyclerView.Action.LOGIN)
        userTermsTextView.movementMethod = LinkMovementMethod.getInstance()
        arguments?.let {
            loginType = it.getInt("loginType", 0)
        }

        logMessage("loginType = $loginType")

        // The database read runs inside the liveData coroutine, and startLoginProcess starts only
        // once its value has been emitted.
        liveData {
            emit(UserDb().getLastLoggedInUser())
        }.observe(this) {
            lastLoggedInUser = it
            startLoginProcess()
        }
    }

    private fun startLoginProcess() {
        if (singleTypeLoginMode) {
            // Example: loginType 3, with a stored type-3 user whose access token has expired,
            // leads to a silent loginByType(3, true). If the stored user is type 2, the result is
            // loginByType(3, false).
            if (lastLoggedInUser.canAutoLogin() && loginType == lastLoggedInUser!!.type) {
                if (lastLoggedInUser.isTokenValid()) {
                    // 已存有有效 access token，直接获取用户信息
                    loginWithToken()
                } else {
                    // 已存有有效 refresh token，用于静默获取access token
                    loginByType(lastLoggedInUser!!.type, true)
                }
            } else {
                // 无token或token无效，直接登录目标账号类型
                loginByType(loginType, false)
            }
        } else {
            if (lastLoggedInUser.canAutoLogin()) {
                if (lastLoggedInUser.isTokenValid()) {
                    // 已存有有效 access token，直接获取用户信息
                    loginWithToken()
                } else {
                    // 已存有有效 refresh token，用于静默获取access token
                    loginByType(lastLoggedInUser!!.type, true)
                }
            } else {
                // 无token或refresh token无效，进入正常登录流程
                showLoginOptions()
            }
        }
    }

    override fun initViewModel() {
        viewModel.getDeviceBoundResult.observe(this) {
            dismissProcessingDialog()
            handleGetDeviceBoundResult(it)
        }

        viewModel.loginResult.observe(this) {
            dismissProcessingDialog()
            handleLoginResult(it)
        }

        viewModel.error.observe(this) {
            dismissProcessingDialog()
            handleError(it)
        }
    }

    private fun loginByType(type: Int, silent: Boolean) {
        // Only records the flag. The guest and third-party paths still check the user terms before
        // they start.
        silentMode = silent
        when (type) {
            1 -> loginGuest()
            2 -> loginWithEmailAccount()
            else -> loginWithThirdPartyAccount(type)
        }
    }

    private fun showLoginOptions() {
        hidden = false
        // The header button reports a cancellation through cancel() and closes the flow.
        headerImageButton.setAction { cancel() }
        accountOptionsRecyclerView.setAccountOptionClickListener {
            LogUtils.debugI(TAG, "start to login, accountType = $it")
            // A tap is never silent, even after a silent refresh login has failed.
            silentMode = false
            when (it) {
                1 -> loginGuest()
                2 -> loginWithEmailAccount()
                else -> loginWithThirdPartyAccount(it)
            }
        }
        // Writes go to the backing field through the default setter, so the warning appears only
        // on reads, never when the box is toggled.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            userTermsChecked = isChecked
        }
    }

    private fun loginWithToken() {
        // A token login is not a guest tap, so it delivers its result without the bind tips.
        processingLoginType = 0
        showProcessingDialog()
        // Only reached from startLoginProcess, after canAutoLogin and isTokenValid have been
        // checked on this user.
        viewModel.loginWithSilentUser(lastLoggedInUser!!)
    }

    private fun loginWithThirdPartyAccount(accountType: Int) {
        if (userTermsChecked) {
            processingLoginType = accountType
            showProcessingDialog()
            // The plugin name for the type is looked up in the option list and handed to the view
            // model, together with the activity that hosts the flow.
            viewModel.loginWithThirdPartyAccount(requireActivity(), accountType, accountOptionsRecyclerView.getPluginNameByType(accountType))
        }
    }

    private fun loginWithEmailAccount() {
        // In single-type mode the email screen opens without the user-terms check.
        if (singleTypeLoginMode) {
            navigateTo("email_login_action_directly")
        } else {
            if (userTermsChecked) {
                navigateTo("email_login_action")
            }
        }
    }

    private fun loginGuest() {
        if (userTermsChecked) {
            processingLoginType = 1
            showProcessingDialog()
            viewModel.loginGuest()
        }
    }

    private fun handleGetDeviceBoundResult(boundType: Int) {
        // 登录选项仍处于隐藏状态时先显示出来
        if (!singleTypeLoginMode && hidden) {
            showLoginOptions()
        }

        if (silentMode) {
            // 静默模式直接登录账号
            when (boundType) {
                // The login switches to the type the device is already bound to. For example, a
                // bound type of 2 opens the email screen.
                2 -> loginWithEmailAccount()
                else -> loginWithThirdPartyAccount(boundType)
            }
        } else {
            // 非静默模式，显示目标账号已绑定其它账号的提示
            showGuestAccountAlreadyBoundWarning(boundType)
        }
    }

    private fun showGuestAccountAlreadyBoundWarning(boundType: Int) {
        var message: String
        // The message is a resource name. For a third-party type it is built from the plugin name,
        // and it falls back to the 1007 server error text when no string with that name exists.
        when (boundType) {
            2 -> {
                message = "omni_sg_account_already_bound_sg"
            }
            else -> {
                val pluginName =  accountOptionsRecyclerView.getPluginNameByType(boundType)
                message = "omni_sg_account_already_bound_$pluginName"
                if (message.getStringId(requireContext()) <= 0) {
                    message = "omni_sg_account_server_error_1007" //default tips
                }
            }
        }

        val params = DialogParams(requireContext())
        params.title = "omni_sg_account_warning_dialog_title"
        params.message = message
        params.negativeBtnText = "omni_sg_account_warning_dialog_confirm_button_text"
        // In single-type mode there is no list to return to, so dismissing the dialog reports
        // deviceAlreadyBoundError and exits.
        params.negativeBtnClickAction = { dialog, _ ->
            dialog.cancel()
            if (singleTypeLoginMode) {
                //必须回调错误
                AccountApi.getInstance().callbackAccountError(ServerResponseCode.deviceAlreadyBoundError)
                finishAndExit()
            }
        }
        DialogUtil.showWarningDialog(requireActivity(), params)
    }

    private fun showUncheckUserTermsWarning() {
        val params = DialogParams(requireContext())
        params.title = "omni_sg_account_warning_dialog_title"
        params.message = "omni_sg_account_user_terms_not_checked_tips"
        params.negativeBtnText = "omni_sg_account_warning_dialog_confirm_button_text"
        params.negativeBtnClickAction = { dialog, _ -> dialog.cancel() }
        DialogUtil.showWarningDialog(requireActivity(), params, true)
    }

    private fun handleError(error: Pair<Int, String>) {
        showMessage(error)
        // Only the code part of the pair is compared.
        if (ServerResponseCode.accessTokenError.first == error.first) {
            //服务端确认token无效，本地移除该账号信息
            lastLoggedInUser?.let {
                // The stored user is deleted in a separately launched coroutine; the handler
                // carries on without waiting for it.
                coroutineScope.launch {
                    UserDb().deleteUserByToken(it.tokenId)
                }
            }
        }
        // Single-type mode always reports the error and exits. The option list mode reveals the
        // list if it is still hidden, so the user can pick another type.
        if (singleTypeLoginMode) {
            //自动检查失败的错误直接回调结果
            AccountApi.getInstance().callbackAccountError(error)
            finishAndExit()
        } else {
            if (hidden) {
                showLoginOptions()
            }
        }
    }

    private fun handleLoginResult(user: User) {
        // Only a tapped guest login with ConfigUtil.showBindTips enabled goes to the bind tips
        // screen. On that path the user is cached on AccountApi, and neither callbackAccountResult
        // nor finishAndExit is called here.
        if (processingLoginType == 1 && ConfigUtil.showBindTips) {
            // 仅当点击游客登录时显示账号绑定提示
            AccountApi.getInstance().cacheLoggedInUser = user
            // Counts one more showing of the bind tips.
            ConfigUtil.addShowBindTipsTime()
            navigateTo("bind_tips_action")
        } else {
            AccountApi.getInstance().callbackAccountResult(user)
            finishAndExit()
        }
    }

    /**
     * 回调账号登录取消事件
     */
    private fun cancel() {
        AccountApi.getInstance().callbackAccountCancelled()
        finishAndExit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are forwarded so that third-party logins started with requireActivity()
        // can complete. Accessing viewModel here creates it if it does not exist yet.
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }
}
