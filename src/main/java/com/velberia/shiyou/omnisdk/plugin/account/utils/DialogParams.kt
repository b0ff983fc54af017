/*
 * Holds the texts and button callbacks that DialogUtil.showWarningDialog reads. Each text property
 * stores the raw string and passes it through getString(context) on every read. A blank value, or
 * a lookup that throws, reads back as "", which the dialog treats as a part to leave out. Both
 * click actions default to doing nothing.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import android.content.DialogInterface
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace

internal class DialogParams(private val context: Context) {

    var title: String = ""
        get() {
            return getStringText(field)
        }
        set(value) {
            field = value
        }

    var message: String = ""
        get() {
            return getStringText(field)
        }
        set(value) {
            field = value
        }

    var positiveBtnText: String = ""
        get() {
            return getStringText(field)
        }
        set(value) {
            field = value
        }

    var negativeBtnText: String = ""
        get() {
            return getStringText(field)
        }
        set(value) {
            field = value
        }

    /**
     * The default does nothing, so a button that has text but no action only closes the dialog.
     */
    var positiveBtnClickAction: (dialog: DialogInterface, which: Int) -> Unit =
        { _: DialogInterface, _: Int ->

        }
    var negativeBtnClickAction: (dialog: DialogInterface, which: Int) -> Unit =
        { _: DialogInterface, _: Int ->

        }

    /**
     * Returns "" for null or blank input, or when getString throws. The exception is only printed,
     * so a failed lookup shows up as a missing dialog part rather than a crash.
     */
    private fun getStringText(string: String?): String {
        var str = ""
        try {
            if (!string.isNullOrBlank()) {
                str = string.getString(context)
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }
        return str
    }
}
