/*
 * Shown as a choice after login. Continuing reports the cached logged-in user to AccountApi and
 * closes the flow. Binding navigates to the bind entry screen through bind_entry_action.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.widget.Button
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.setAction

class OmniBindTipsFragment : BaseFragment() {

    private val continueButton: Button by FragmentViewPropertyDelegate()
    private val bindButton: Button by FragmentViewPropertyDelegate()

    override fun initView() {
        continueButton.setAction {
            callbackLoginResult()
        }

        bindButton.setAction {
            startBindProcess()
        }
    }

    private fun callbackLoginResult() {
        // When there is no cached user nothing is reported, but finishAndExit still closes the
        // flow.
        AccountApi.getInstance().cacheLoggedInUser?.let { loggedInUser ->
            AccountApi.getInstance().callbackAccountResult(loggedInUser)
        }

        finishAndExit()
    }

    private fun startBindProcess() {
        navigateTo("bind_entry_action")
    }

    override fun initViewModel() {

    }
}
