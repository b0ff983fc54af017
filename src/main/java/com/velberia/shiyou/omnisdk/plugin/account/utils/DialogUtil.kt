/*
 * Builds the account plugin's dialogs. One is a warning AlertDialog driven by DialogParams, which
 * showWarningDialog displays itself. The other is a processing dialog built from resources looked
 * up by name. createProcessingDialog only returns that dialog, so the caller decides when to show
 * and dismiss it.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getStyleId
import com.velberia.shiyou.omnisdk.basic.html

internal object DialogUtil {

    fun showWarningDialog(
        activity: Activity,
        param: DialogParams,
        isMessageInHtmlFormat: Boolean = false
    ) {
        val builder = AlertDialog.Builder(activity)
        // Every DialogParams getter resolves its text again on each read. A blank text skips that
        // part, so an empty negativeBtnText gives a one-button dialog.
        if (!param.title.isNullOrBlank()) {
            builder.setTitle(param.title)
        }
        if (!param.message.isNullOrBlank()) {
            if (isMessageInHtmlFormat) {
                builder.setMessage(param.message.html())
            } else {
                builder.setMessage(param.message)
            }
        }
        if (!param.positiveBtnText.isNullOrBlank()) {
            builder.setPositiveButton(param.positiveBtnText) { dialog, which ->
                param.positiveBtnClickAction(dialog, which)
            }
        }
        if (!param.negativeBtnText.isNullOrBlank()) {
            builder.setNegativeButton(param.negativeBtnText) { dialog, which ->
                param.negativeBtnClickAction(dialog, which)
            }
        }
        val dialog = builder.create()
        // The buttons are only reachable once the dialog is shown, so the all-caps change runs in
        // the show listener. The ?. skips buttons that were never added, such as the neutral one
        // here.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setAllCaps(false)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setAllCaps(false)
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setAllCaps(false)
        }
        // Back press and outside touches are both disabled, so a button is the only way to close
        // the dialog. If no button text is set, the user cannot close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 创建一个加载dialog
     */
    fun createProcessingDialog(
        mActivity: Activity,
        dialogString: String,
        cancelable: Boolean,
    ): Dialog {
        val baseContext = mActivity.baseContext
        val dialog = Dialog(
            mActivity,
            "OmniAccountProcessingDialogStyle".getStyleId(baseContext)
        )
        dialog.setContentView(
            "omni_account_processing_dialog".getLayoutId(
                baseContext
            )
        )
        // The style, layout and view names are resolved against the activity's base context. This
        // cast throws if the layout has no view with that id, or if the view is not a TextView.
        val tv =
            dialog.findViewById<View>("omni_account_processing_dialog_tv".getId(baseContext)) as TextView
        tv.text = dialogString
        tv.setTextColor(Color.WHITE)
        // The cancelable argument only controls the back press, because outside touches never
        // dismiss this dialog.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

}
