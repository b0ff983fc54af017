/*
 * Lets the user bind another account to the current one. The user either picks from a list of
 * account options or, when the "bindType" argument is positive, binding of that one type starts at
 * once. Email binding moves to another screen. Any other type goes through BindEntryViewModel with
 * a processing dialog shown. The outcome arrives through the bindResult and error observers set up
 * in initViewModel, which report to AccountApi and close the flow. Activity results are passed on
 * to the view model so that third-party sign-in can finish. Whether this is the root fragment
 * decides which header controls appear and what going back does.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogParams
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

class OmniBindEntryFragment : BaseFragment() {

    /**
     * Read from the arguments in initView. It stays 0 when the argument is absent, which means the
     * options list is shown.
     */
    private var bindType: Int = 0
    private val headerImageButton: ImageButton by FragmentViewPropertyDelegate()

    private val accountOptionsRecyclerView: OmniAccountOptionsRecyclerView by FragmentViewPropertyDelegate()

    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()
    private val switchAccountTv: TextView by FragmentViewPropertyDelegate()

    // A positive bindType means only that account type is bound, without showing the options
    private val singleTypeBindMode: Boolean
        get() = bindType > 0

    /**
     * Created on first access, which registers it through vm; initViewModel reading viewModel
     * is what triggers this.
     */
    private val viewModel: BindEntryViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(
                requireContext().applicationContext,
                coroutineScope
            )
        ).get(
            BindEntryViewModel::class.java
        ).also { vm = it }
    }

    override fun initView() {
        // This must run before anything reads singleTypeBindMode, because the branch below and the
        // email routing both depend on bindType.
        arguments?.let { bundle ->
            bindType = bundle.getInt("bindType", 0)
        }
        logMessage("bindType = $bindType")

        accountOptionsRecyclerView.initialize(OmniAccountOptionsRecyclerView.Action.BIND)
        accountOptionsRecyclerView.setAccountOptionClickListener { accountType ->
            LogUtils.debugI(TAG, "start to bind, accountType = $accountType")
            bindAccountWithType(accountType)
        }
        // As root, only the header button is shown and going back cancels the whole flow. When
        // nested, the back button and the switch-account link appear and back only pops
        // navigation.
        if (isRootFragment()) {
            headerImageButton.visibility = View.VISIBLE
            headerImageButton.setAction {
                goBack()
            }

            backImageButton.visibility = View.GONE
            switchAccountTv.visibility = View.GONE
        } else {
            headerImageButton.visibility = View.INVISIBLE
            backImageButton.visibility = View.VISIBLE
            backImageButton.setAction {
                goBack()
            }

            switchAccountTv.visibility = View.VISIBLE
            switchAccountTv.setAction {
                loginWithAccount()
            }
        }
        // For example, with bindType 3 the view is marked hidden and bindAccountWithType(3) starts
        // a third-party bind straight away, with no tap on the options.
        if (singleTypeBindMode) {
            hidden = true
            bindAccountWithType(bindType)
        } else {
            hidden = false
        }
    }

    override fun initViewModel() {
        viewModel.bindResult.observe(
            this
        ) { user ->
            dismissProcessingDialog()
            handleBindResult(user)
        }
        viewModel.error.observe(
            this
        ) { errorInfo ->
            dismissProcessingDialog()

            showMessage(errorInfo)

            // In single-type mode there is no options list to return to, so the error is reported
            // to AccountApi and the flow ends. Otherwise the user stays here and can pick again.
            if(singleTypeBindMode){
                AccountApi.getInstance().callbackAccountError(errorInfo)
                finishAndExit()
            }
        }
    }

    private fun bindAccountWithType(accountType: Int) {
        // Type 2 is handled by navigation rather than the view model. Every other value is treated
        // as a third-party type whose plugin name is looked up in the options list.
        when (accountType) {
            // email account
            2 -> {
                bindWithEmailAccount()
            }

            else -> {
                bindWithThirdPartyAccount(accountType)
            }
        }
    }

    private fun bindWithEmailAccount() {
        if (singleTypeBindMode) {
            navigateTo("email_bind_single_type_action")
        } else {
            navigateTo("email_bind_action")
        }
    }

    private fun bindWithThirdPartyAccount(accountType: Int) {
        // The dialog stays up until an observer in initViewModel dismisses it, either on a result
        // or on an error.
        showProcessingDialog()
        viewModel.bindWithThirdPartyAccount(
            requireActivity(),
            accountType,
            accountOptionsRecyclerView.getPluginNameByType(accountType)
        )
    }

    /**
     * Asks for confirmation before leaving binding to switch accounts. Confirming cancels the
     * dialog and navigates to switch_account_action. The negative button only cancels the dialog.
     */
    private fun loginWithAccount() {
        val dialogParams = DialogParams(requireContext())
        dialogParams.title = "omni_sg_account_warning_dialog_title"
        dialogParams.message = "omni_sg_account_switch_account_warning_text"
        dialogParams.positiveBtnText = "omni_sg_account_warning_dialog_confirm_button_text"
        dialogParams.positiveBtnClickAction = { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.cancel()
            navigateTo("switch_account_action")
        }
        dialogParams.negativeBtnText = "omni_sg_account_warning_dialog_cancel_button_text"
        dialogParams.negativeBtnClickAction = { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.cancel()
        }
        DialogUtil.showWarningDialog(requireActivity(), dialogParams)
    }

    private fun handleBindResult(user: User) {
        AccountApi.getInstance().callbackAccountResult(user)
        finishAndExit()
    }

    private fun goBack() {
        if (isRootFragment()) {
            AccountApi.getInstance().callbackAccountCancelled()
            finishAndExit()
        } else {
            navigateBack()
        }
    }

    /**
     * Third-party sign-in returns through the activity result. Passing it on lets the view model
     * finish the bind, which then shows up on bindResult or error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }
}
