/*
 * Shows a capped-height vertical list of account buttons, one per available sign-in source, for
 * logging in, linking or switching accounts. initialize(action) must run before anything shows,
 * because it records the action, rebuilds the option list and installs the layout manager and a
 * new adapter. Each option carries resource names built from the action and plugin name. The
 * adapter resolves these names to ids only when a row is bound. A click reports the option's
 * account type to the listener passed to setAccountOptionClickListener, so that listener should be
 * set before the user can tap.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.getDimen
import com.velberia.shiyou.omnisdk.basic.getDrawableId
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getInt
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getStringId
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.OmniAccountOption
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil

/**
 * 账号选项 RecyclerView
 */
class OmniAccountOptionsRecyclerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attributeSet, defStyleAttr) {

    enum class Action {
        LOGIN,
        BIND,
        SWITCH,
    }

    companion object {
        const val PREFIX = "omni_account_options_recycler_view"
        const val TAG = "OmniAccountOptionsRecyclerView# "
    }

    fun interface AccountOptionListener {
        fun onAccountOptionClicked(accountType: Int)
    }

    private val accountOptionLayoutId = "${PREFIX}_option_item".getLayoutId(context)
    private val accountOptions = mutableListOf<OmniAccountOption>()

    private val maxOptionCount = "${PREFIX}_max_count".getInt(context)

    private val optionHeight = "${PREFIX}_option_item_height".getDimen(context)

    /**
     * Shows maxOptionCount full rows plus part of one more; for example 3 rows of 40 px give (3 +
     * 0.65) * 40 = 146 px.
     */
    private val maxHeight: Int = ((maxOptionCount + 0.65) * optionHeight).toInt()

    private var currentAction = Action.LOGIN

    private var accountOptionClickListener: AccountOptionListener? = null

    fun setAccountOptionClickListener(value: AccountOptionListener) {
            accountOptionClickListener = value
        }

    /**
     * Calling this again with another action rebuilds the list from scratch, so the buttons' names
     * and resources follow the new action.
     */
    fun initialize(action: Action) {
        currentAction = action
        initAccountOptions()
        layoutManager = LinearLayoutManager(context)
        adapter = AccountOptionsAdapter()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clearing first keeps repeated initialize calls from duplicating rows. The order is the "sg"
     * option (type 2) if enabled, then each registered plugin in the map's iteration order, then
     * "guest" (type 1) only for LOGIN.
     */
    private fun initAccountOptions() {
        accountOptions.clear()
        if (ConfigUtil.sgAvailable) {
            accountOptions.add(createOmniAccountOption(2, "sg"))
        }
        PluginManager.instance.getAccountPlugins().forEach { (key, value) ->
            val accountType = value.first
            accountOptions.add(createOmniAccountOption(accountType, key))
        }
        if (currentAction == Action.LOGIN && ConfigUtil.guestAvailable) {
            accountOptions.add(createOmniAccountOption(1, "guest"))
        }
        LogUtils.debugI(TAG, "accountOptions = $accountOptions")
    }

    /**
     * Returns an empty string when no option has that type; if types repeat, the earliest option
     * in list order wins.
     */
    fun getPluginNameByType(accountType: Int): String {
        return (accountOptions.firstOrNull { it.type == accountType }?.pluginName) ?: ""
    }

    private fun createOmniAccountOption(type: Int, pluginName: String): OmniAccountOption {
        val bgDrawableName: String
        val textStringName: String
        // SWITCH reuses the login resources and only BIND uses the "link" names; for example LOGIN
        // with "guest" gives omni_sg_account_login_with_guest_account_bg.
        when (currentAction) {
            Action.LOGIN -> {
                bgDrawableName = "omni_sg_account_login_with_${pluginName}_account_bg"
                textStringName = "omni_sg_account_login_with_${pluginName}_account_text"
            }
            Action.BIND -> {
                bgDrawableName = "omni_sg_account_link_with_${pluginName}_account_bg"
                textStringName = "omni_sg_account_link_with_${pluginName}_account_text"
            }
            Action.SWITCH -> {
                bgDrawableName = "omni_sg_account_login_with_${pluginName}_account_bg"
                textStringName = "omni_sg_account_login_with_${pluginName}_account_text"
            }
        }
        return OmniAccountOption(type, pluginName, bgDrawableName, textStringName)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's height spec is ignored and replaced by an AT_MOST bound, so the list grows
        // with its rows but never exceeds maxHeight.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }

    internal class ViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        val optionBtn: Button = itemView.findViewById("${PREFIX}_option_item_button".getId(context))

    }

    internal inner class AccountOptionsAdapter : Adapter<ViewHolder>() {

        /**
         * Only positive ids are applied, so a name that resolves to zero or a negative value
         * leaves the layout's own background or text in place.
         */
        private val resourceIdRange = IntRange(1, Integer.MAX_VALUE)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView: View = LayoutInflater.from(context).inflate(accountOptionLayoutId, parent, false)
            return ViewHolder(context, itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val option = accountOptions[position]
            holder.optionBtn.run {
                val drawableId = option.drawableId.getDrawableId(this@OmniAccountOptionsRecyclerView.context)
                if (resourceIdRange.contains(drawableId)) {
                    setBackgroundResource(drawableId)
                }

                val stringId = option.textId.getStringId(this@OmniAccountOptionsRecyclerView.context)
                if (resourceIdRange.contains(stringId)) {
                    setText(stringId)
                }
                // The click action is reset on every bind and captures this row's option, so a
                // recycled holder reports the type of the row it now shows.
                setAction {
                    accountOptionClickListener?.onAccountOptionClicked(option.type)
                }
            }
        }

        override fun getItemCount(): Int {
            return accountOptions.size
        }

        override fun getItemViewType(position: Int): Int {
            // The account type doubles as the view type, so holders are pooled per type even
            // though every type inflates the same layout.
            return accountOptions[position].type
        }
    }

}
