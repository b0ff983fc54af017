/*
 * Runs the account-switch screen: it either lists the account types to pick from or, when a
 * positive "switchType" argument is passed, starts switching to that one type at once. A choice
 * goes one of two ways. Type 2 navigates to an email login route, and any other type starts a
 * third-party login through LoginEntryViewModel. The LiveData observers set up in initViewModel
 * end the flow. A user reports the result to AccountApi and exits, while an error shows a message
 * and, in single-type mode, reports it and exits.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

class OmniSwitchEntryFragment : BaseFragment() {

    /**
     * Visible only when this fragment is the navigation root; backImageButton takes its place
     * otherwise, and both lead to goBack.
     */
    private val headerImageButton: ImageButton by FragmentViewPropertyDelegate()

    private val accountOptionsRecyclerView: OmniAccountOptionsRecyclerView by FragmentViewPropertyDelegate()
    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()

    /**
     * Lazy because requireContext throws before the fragment is attached, so the model is first
     * built when initView or initViewModel uses it.
     */
    private val viewModel: LoginEntryViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(
                requireContext().applicationContext,
                coroutineScope
            )
        ).get(LoginEntryViewModel::class.java).also {
            vm = it
        }
    }

    // 0 不处于切换单个账号流程
    private var switchType = 0
    /**
     * Any positive switchType means single-type mode; 0, the default when the argument is absent,
     * shows the full option list.
     */
    private val singleTypeSwitchMode: Boolean
        get() = switchType > 0

    override fun initView() {
        arguments?.let {
            switchType = it.getInt("switchType", 0)
        }
        logMessage("switchType = $switchType")
        accountOptionsRecyclerView.initialize(OmniAccountOptionsRecyclerView.Action.SWITCH)
        accountOptionsRecyclerView.setAccountOptionClickListener(object :
            OmniAccountOptionsRecyclerView.AccountOptionListener {
            override fun onAccountOptionClicked(accountType: Int) {
                LogUtils.debugI(TAG, "start to switch, accountType = $accountType")
                switchAccountWithType(accountType)
            }
        })
        // As root there is nothing to pop back to, so the header button is the way out and the
        // back button is only hidden, keeping its layout space.
        if (isRootFragment()) {
            headerImageButton.visibility = View.VISIBLE
            headerImageButton.setAction {
                goBack()
            }
            backImageButton.visibility = View.INVISIBLE
        } else {
            headerImageButton.visibility = View.INVISIBLE
            backImageButton.visibility = View.VISIBLE
            backImageButton.setAction {
                goBack()
            }
        }
        // In single-type mode the list is never shown: with switchType 2, for example, the screen
        // is marked hidden and goes straight to "email_login_single_type_action".
        if (singleTypeSwitchMode) {
            hidden = true
            switchAccountWithType(switchType)
        } else {
            hidden = false
        }
    }

    override fun initViewModel() {
        // Both observers dismiss the dialog opened by switchWithThirdPartyAccount before acting on
        // the outcome.
        viewModel.loginResult.observe(this) {
            dismissProcessingDialog()
            handleSwitchResult(it)
        }
        viewModel.error.observe(this) {
            dismissProcessingDialog()
            showMessage(it)
            // In list mode the user stays on the list and can try another option; single-type mode
            // has no list to fall back to, so it reports the error and exits.
            if (singleTypeSwitchMode) {
                AccountApi.getInstance().callbackAccountError(it)
                finishAndExit()
            }
        }
    }

    private fun switchAccountWithType(accountType: Int) {
        // The email type navigates to its own login screen, while every other type logs in here,
        // using the plugin name the option list maps to that type.
        when (accountType) {
            2 -> switchWithEmailAccount()
            else -> switchWithThirdPartyAccount(accountType)
        }
    }

    private fun switchWithEmailAccount() {
        // Single-type mode is checked first, so it takes precedence over the root check.
        if (singleTypeSwitchMode) {
            navigateTo("email_login_single_type_action")
        } else if (isRootFragment()) {
            navigateTo("email_login_action_directly")
        } else {
            navigateTo("email_login_action")
        }
    }

    private fun switchWithThirdPartyAccount(accountType: Int) {
        showProcessingDialog()
        viewModel.loginWithThirdPartyAccount(
            activity = requireActivity(),
            type = accountType,
            accountPluginName = accountOptionsRecyclerView.getPluginNameByType(accountType)
        )
    }

    private fun handleSwitchResult(user: User) {
        AccountApi.getInstance().callbackAccountResult(user)
        finishAndExit()
    }

    private fun goBack() {
        // Leaving from the root ends the whole flow and is reported as a cancel; deeper in, it
        // only pops one screen.
        if (isRootFragment()) {
            AccountApi.getInstance().callbackAccountCancelled()
            finishAndExit()
        } else {
            navigateBack()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results so a third-party login started by the view model can complete.
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

}
