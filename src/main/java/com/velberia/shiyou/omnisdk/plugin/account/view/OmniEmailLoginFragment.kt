/*
 * Runs a single email and password form in two modes, login and registration, and keeps a separate
 * draft for each mode. initView wires the header tabs, the input watchers, the submit button and
 * navigation. initViewModel observes the view model's loginResult and error: each closes the
 * processing dialog, then either reports the user to AccountApi and exits or shows the message.
 * Saved email users are read from UserDb twice: to prefill the newest account, and to fill a
 * drop-down where accounts can be picked or deleted. The action field is state shared by the
 * watchers, the submit path and the tab setup, and each of them branches on it.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.liveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velberia.shiyou.omnisdk.basic.getColor
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.toPlainContent
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.vm.EmailLoginViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import kotlinx.coroutines.launch

class OmniEmailLoginFragment : BaseFragment() {

    private val leftHeaderTv: TextView by FragmentViewPropertyDelegate()
    private val rightHeaderTv: TextView by FragmentViewPropertyDelegate()
    private val usernameInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val passwordInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val button: Button by FragmentViewPropertyDelegate()
    private val forgetPasswordTv: TextView by FragmentViewPropertyDelegate()
    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()

    /**
     * Each mode keeps its own draft pair. The text watchers write into the pair that matches
     * action, and showLoginUi or showRegisterUi puts that pair back into the inputs when the tab
     * changes.
     */
    private var loginEmail = ""
    private var loginPassword = ""
    private var registerEmail = ""
    private var registerPassword = ""
    /**
     * Holds the pair that process actually validates and submits, copied from the active mode's
     * drafts.
     */
    private var processedEmail = ""
    private var processedPassword = ""

    private var action = Action.LOGIN

    /**
     * Assigned only in popUpLoggedInEmails, just before showEmailList creates the adapter that
     * reads it. Reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emailUsers: MutableList<User>

    /**
     * Set in showEmailList so the adapter's click handlers can dismiss the popup currently on
     * screen.
     */
    private lateinit var popupWindow: PopupWindow

    /**
     * Built on first use so requireContext is called only once the fragment is attached; vm is set
     * once with the new model.
     */
    private val viewModel by lazy {
        val application = requireContext().applicationContext
        ViewModelProvider(
            this,
            ViewModelFactory(application, coroutineScope)
        ).get(EmailLoginViewModel::class.java).also {
            vm = it
        }
    }

    override fun initView() {
        leftHeaderTv.setAction {
            showLoginUi()
        }

        rightHeaderTv.setAction {
            showRegisterUi()
        }

        usernameInputWidget.setRightImageViewContainerClickListener {
            popUpLoggedInEmails()
        }
        // Routes typed text by the current action, so typing in register mode never changes the
        // login drafts.
        usernameInputWidget.setTextWatcher {
            when (action) {
                Action.LOGIN -> {
                    loginEmail = it
                }
                Action.REGISTER -> {
                    registerEmail = it
                }
            }
        }
        passwordInputWidget.setTextWatcher {
            when (action) {
                Action.LOGIN -> {
                    loginPassword = it
                }
                Action.REGISTER -> {
                    registerPassword = it
                }
            }
        }

        button.setAction {
            process()
        }

        forgetPasswordTv.setAction {
            resetPassword()
        }

        backImageButton.setAction {
            goBack()
        }

        // Makes login the starting mode and restores the login drafts, which are still empty at
        // this point.
        showLoginUi()

        // The prefill arrives asynchronously, so it can overwrite the contents set by showLoginUi
        // just above.
        populatedLastLoginEmailAccount()
    }

    override fun initViewModel() {
        viewModel.loginResult.observe(this) {
            // Both observers close the dialog that process opened before sending its request.
            dismissProcessingDialog()
            handleLoginResult(it)
        }
        viewModel.error.observe(this) {
            dismissProcessingDialog()
            handleError(it)
        }
    }

    private fun populatedLastLoginEmailAccount() {
        // The liveData builder runs the database read in a coroutine once the fragment observes
        // it. The result is then handed to the observer.
        liveData<List<User>?> {
            val userDb = UserDb()
            emit(userDb.getAllEmailUsers())
        }.observe(this) {
            if (!it.isNullOrEmpty()) {
                val lastLoginUser =
                    it.sortedByDescending { it.tokenCreateTimestamp }[0] // most recently logged-in account
                usernameInputWidget.setContent(lastLoginUser.email)
                passwordInputWidget.setContent(lastLoginUser.password.toPlainContent())
            }

        }

    }

    private fun showLoginUi() {
        // action is assigned before setContent, so any watcher that setContent fires stores the
        // text in this mode's drafts.
        action = Action.LOGIN

        // The active tab is made unclickable and the other tab clickable, so only the inactive
        // mode can be chosen.
        selected(leftHeaderTv)
        unselected(rightHeaderTv)

        button.text =
            "omni_sg_account_login_button_text".getString(requireContext())
        // VISIBLE here undoes the INVISIBLE set by showRegisterUi. INVISIBLE keeps the layout
        // space, so the form does not shift between modes.
        forgetPasswordTv.visibility = View.VISIBLE
        backImageButton.visibility = View.VISIBLE

        // Shows the saved-accounts trigger only in login mode. showRegisterUi hides it.
        usernameInputWidget.hideRightImageViewContainer(false)
        usernameInputWidget.setContent(loginEmail)
        passwordInputWidget.setContent(loginPassword)
    }

    private fun showRegisterUi() {
        action = Action.REGISTER

        selected(rightHeaderTv)
        unselected(leftHeaderTv)

        button.text =
            "omni_sg_account_register_button_text".getString(requireContext())

        forgetPasswordTv.visibility = View.INVISIBLE
        backImageButton.visibility = View.INVISIBLE

        usernameInputWidget.hideRightImageViewContainer(true)
        usernameInputWidget.setContent(registerEmail)
        passwordInputWidget.setContent(registerPassword)
    }

    private fun selected(headerTv: TextView) {
        headerTv.isClickable = false
        headerTv.setTextColor("omni_sg_text_color_white".getColor(requireContext()))
        headerTv.background = null
    }

    private fun unselected(headerTv: TextView) {
        headerTv.isClickable = true
        headerTv.setTextColor("omni_sg_text_color_gray".getColor(requireContext()))
        headerTv.background =
            "omni_sg_account_header_unselected_bg".getDrawable(requireContext())
    }

    /**
     * Copies the active mode's drafts, validates them, and starts the request only when the check
     * returns ResponseCode.succeeded. On any other code, no dialog is shown and no request is sent
     * from here.
     */
    private fun process() {
        when (action) {
            Action.LOGIN -> {
                processedEmail = loginEmail
                processedPassword = loginPassword

                if (viewModel.checkLoginData(
                        processedEmail,
                        processedPassword
                    ) == ResponseCode.succeeded
                ) {
                    showProcessingDialog()
                    viewModel.login(processedEmail, processedPassword)
                }
            }
            Action.REGISTER -> {
                processedEmail = registerEmail
                processedPassword = registerPassword

                if (viewModel.checkRegisterData(
                        processedEmail,
                        processedPassword
                    ) == ResponseCode.succeeded
                ) {
                    showProcessingDialog()
                    viewModel.register(processedEmail, processedPassword)
                }
            }
        }
    }

    private fun resetPassword() {
        navigateTo("reset_password_action")
    }

    private fun handleLoginResult(user: User) {
        AccountApi.getInstance().callbackAccountResult(user)
        finishAndExit()
    }

    private fun handleError(error: Pair<Int, String>) {
        showMessage(error)
    }

    private fun goBack() {
        // At the root there is nothing to pop, so the flow is cancelled: AccountApi gets the
        // cancellation and the screen exits. Otherwise navigation goes back one step.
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

    private fun popUpLoggedInEmails() {
        // Queries the database again on every tap, so deletions and new logins show up. An empty
        // or null result opens no popup.
        liveData<List<User>?> {
            val userDb = UserDb()
            emit(userDb.getAllEmailUsers())
        }.observe(this) {
            if (!it.isNullOrEmpty()) {
                // newest login first
                emailUsers =
                    it.sortedByDescending { it.tokenCreateTimestamp }.toMutableList()
                showEmailList()
            }
        }
    }

    /**
     * The list is built new on each call. Its width matches the input and its height is 3.2 times
     * the input's height: an input 120 px tall gives a popup of 384 px.
     */
    private fun showEmailList() {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.background =
            "omni_sg_account_list_bg".getDrawable(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = LoggedInAccountsAdapter()

        val popupWindow = PopupWindow(
            recyclerView,
            usernameInputWidget.width,
            (usernameInputWidget.height * 3.2).toInt()
        )
        // Outside-touchable together with focusable lets a tap outside the popup dismiss it.
        popupWindow.isOutsideTouchable = true

        popupWindow.setBackgroundDrawable(null)
        popupWindow.isFocusable = true
        this.popupWindow = popupWindow
        popupWindow.showAsDropDown(usernameInputWidget, 0, 0)
    }


    private inner class LoggedInAccountsAdapter : RecyclerView.Adapter<ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                "omni_account_logged_in_account_item".getLayoutId(parent.context), parent, false
            )
            // The holder resolves its view ids by resource name, so it needs a Context.
            return ViewHolder(requireContext(), itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val emailUser = emailUsers[position]
            holder.textView.text = emailUser.email
            // Picking an account fills both inputs with that account's saved credentials and
            // closes the popup.
            holder.textView.setOnClickListener {
                usernameInputWidget.setContent(emailUser.email)
                passwordInputWidget.setContent(emailUser.password.toPlainContent())
                popupWindow.dismiss()
            }

            holder.deleteView.setOnClickListener {
                // The inputs are cleared only when the deleted account matches the current login
                // email draft.
                if (loginEmail == emailUser.email) {
                    usernameInputWidget.setContent("")
                    passwordInputWidget.setContent("")
                }
                // The database delete runs asynchronously in coroutineScope. The in-memory list is
                // updated at once, without waiting for the delete to finish.
                coroutineScope.launch {
                    val userDb = UserDb()
                    userDb.deleteUserByToken(emailUser.tokenId)
                }
                emailUsers.remove(emailUser)
                // Removing the last entry closes the popup. Otherwise the whole list is rebound.
                if (emailUsers.isEmpty()) {
                    popupWindow.dismiss()
                } else {
                    notifyDataSetChanged()
                }

            }
        }

        override fun getItemCount(): Int {
            return emailUsers.size
        }

    }

    /**
     * Finds the email label and the delete area by resource names that getId resolves.
     */
    private class ViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {

        var textView: TextView =
            view.findViewById("omni_account_logged_in_account_item_username".getId(context))
        var deleteView: RelativeLayout =
            view.findViewById("omni_account_logged_in_account_item_delete".getId(context))
    }

    /**
     * Picks which draft pair the watchers fill and whether process logs in or registers.
     */
    private enum class Action {
        LOGIN,
        REGISTER,
    }
}
