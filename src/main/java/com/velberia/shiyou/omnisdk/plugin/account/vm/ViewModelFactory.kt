/*
 * Builds the account plugin's view models for ViewModelProvider. Each view model gets a newly
 * constructed model built from the stored context, and all of them share the factory's one
 * coroutine scope.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.velberia.shiyou.omnisdk.plugin.account.model.BindEmailAccountModel
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.EmailLoginModel
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.ResetPasswordModel

import kotlinx.coroutines.CoroutineScope

internal class ViewModelFactory(
    private val context: Context,
    private val coroutineScope: CoroutineScope
) :
    ViewModelProvider.Factory {

    /**
     * Branches are tested top to bottom and the first isAssignableFrom match wins. A requested
     * class that none of them can satisfy throws IllegalArgumentException. The unchecked cast
     * holds because a match means the built instance is of the requested class or a subtype of it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {

        modelClass.isAssignableFrom(LoginEntryViewModel::class.java) -> LoginEntryViewModel(
            LoginEntryModel(context),
            coroutineScope
        )
        modelClass.isAssignableFrom(EmailLoginViewModel::class.java) -> EmailLoginViewModel(
            EmailLoginModel(context),
            coroutineScope
        )
        modelClass.isAssignableFrom(ResetPasswordViewModel::class.java) -> ResetPasswordViewModel(
            ResetPasswordModel(context),
            coroutineScope
        )
        modelClass.isAssignableFrom(BindEntryViewModel::class.java) -> BindEntryViewModel(
            BindEntryModel(context),
            coroutineScope
        )
        modelClass.isAssignableFrom(BindEmailAccountViewModel::class.java) -> BindEmailAccountViewModel(
            BindEmailAccountModel(context),
            coroutineScope
        )
        else -> throw IllegalArgumentException("Unknown ViewModel Class")
    } as T
}
