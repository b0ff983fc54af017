/*
 * Shows the crash upload prompt that CrashHandler launches after a crash, with a field for contact
 * text. Pressing the positive button puts the dialog into a progress state, calls
 * checkUploadCrashFile with the contact under user_contact, and opens a result dialog whose button
 * ends the process. Layouts, views and strings are looked up by name through RIdUtils.
 */
package com.velberia.shiyou.omnisdk.project.crash

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velberia.shiyou.omnisdk.basic.DialogUIUtils
import com.velberia.shiyou.omnisdk.basic.RIdUtils
import kotlin.system.exitProcess

class UploadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RIdUtils.getLayoutId(this, "activity_upload"))

        val dialogContent =
            layoutInflater.inflate(RIdUtils.getLayoutId(this, "dialog_crash_upload"), null)
        val textTips = dialogContent.findViewById<AppCompatTextView>(
            RIdUtils.getId(this, "crash_tips")
        )
        // crash_upload_tips is used as a format string with app_name filled in.
        val strTips = String.format(
            RIdUtils.getString(this, "crash_upload_tips"),
            RIdUtils.getString(this, "app_name")
        )
        textTips.text = strTips
        val editContact = dialogContent.findViewById<AppCompatEditText>(
            RIdUtils.getId(this, "crash_contact")
        )
        val progressBar = dialogContent.findViewById<CircularProgressIndicator>(
            RIdUtils.getId(this, "crash_progress")
        )

        // 显示崩溃上传弹出窗
        val dialog = DialogUIUtils.showDialog(
            this,
            RIdUtils.getString(this, "crash_upload_title"),
            dialogContent, null,
            DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
                di.dismiss()
                // Dismissing alone would leave this Activity open; exit ends the whole process.
                exit()
            }, RIdUtils.getString(this, "crash_upload_ok_button")
        )
        // Blocks closing by outside touches only.
        dialog?.setCanceledOnTouchOutside(false)
        // Setting a listener on the shown button replaces AlertDialog's automatic dismiss, so the
        // dialog stays open to show progress until it is dismissed below.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            it.alpha = 0.3f
            (it as Button).text =
                RIdUtils.getString(it.context, "crash_upload_progress")
            // Made unclickable so repeated taps cannot start a second upload.
            it.isClickable = false
            progressBar.visibility = View.VISIBLE
            textTips.visibility = View.INVISIBLE
            editContact.visibility = View.INVISIBLE
            // The upload below runs inside this click listener; a null instance or any code other
            // than 0 counts as failure.
            progressBar.show()
            // do upload
            val errorSet = CrashHandler.getInstance(this)?.checkUploadCrashFile(
                mapOf(
                    "user_contact" to editContact.text.toString()
                )
            )
            // 上传成功，关闭弹出窗
            // 上传失败，也是关闭弹出窗
            uploadResultDialog(errorSet != null && errorSet == 0)
            // Dismissed after the result dialog is shown; exceptions from hide or dismiss are
            // ignored so the result dialog still stays up.
            try {
                progressBar.hide()
                dialog.dismiss()
            } catch (_: Exception) {
            }
        }
    }

    private fun uploadResultDialog(success: Boolean) {
        // True only when checkUploadCrashFile returned 0.
        val dialogMsg = if (success) {
            RIdUtils.getString(this, "crash_upload_success")
        } else {
            RIdUtils.getString(this, "crash_upload_fail")
        }
        DialogUIUtils.showDialog(
            this,
            RIdUtils.getString(this, "crash_upload_title"),
            dialogMsg,
            DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
                di.dismiss()
                // This button ends the process through exit.
                exit()
            }
        )
    }

    private fun exit() {
        // finish runs first, then exitProcess(0) stops the process, so no code after this call
        // runs.
        finish()
        exitProcess(0)
    }
}
