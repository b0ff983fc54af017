/*
 * Shows Android dialogs: Material alert dialogs through several showDialog overloads and
 * showItemsDialog, and bottom sheets through showBottomDialog. Every alert path first returns null
 * if ActivityUtils.checkNotNull rejects the context, then passes the context through
 * getThemeContext. That step checks whether the theme defines colorPrimaryVariant and, if it does
 * not, wraps the context in the style named "DialogActivityTheme". Any exception while building or
 * showing goes to printDebugStackTrace, and the method returns null. The bottom-sheet helpers skip
 * the theme check and return nothing.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.content.DialogInterface
import android.view.View

import androidx.annotation.StyleableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object DialogUIUtils {
    private const val TAG = "DialogUIUtils# "

    /**
     * The single attribute whose presence counts as proof of a Material theme; the TypedArray
     * built from this array uses the same indices, so index 0 here is index 0 there.
     */
    @StyleableRes
    private val MATERIAL_CHECK_ATTRS = intArrayOf(
        com.google.android.material.R.attr.colorPrimaryVariant
    )

    /**
     * Returns the caller's context unchanged when the probe succeeds. Otherwise it returns a
     * ContextThemeWrapper around it, with the style id resolved by name through RIdUtils. Example:
     * a context whose theme lacks colorPrimaryVariant gets wrapped, so MaterialAlertDialogBuilder
     * reads the fallback style's attributes instead.
     */
    private fun getThemeContext(context: Context): Context {
        var themeContext = context
        if (checkMaterialTheme(context)) {
            LogUtils.debugI(TAG, "app is material")
        } else {
            LogUtils.debugI(TAG, "app no material")
            themeContext = ContextThemeWrapper(
                context,
                RIdUtils.getStyleId(context, "DialogActivityTheme")
            )
        }
        return themeContext
    }

    private fun checkMaterialTheme(context: Context): Boolean {
        return checkTheme(context, MATERIAL_CHECK_ATTRS)
    }

    /**
     * A pass-through to isTheme; the Material check reaches it with MATERIAL_CHECK_ATTRS.
     */
    private fun checkTheme(context: Context, themeAttributes: IntArray): Boolean {
        return isTheme(context, themeAttributes)
    }

    /**
     * Returns true only if every requested attribute has a value in the context's theme. Because
     * the flag starts as true, an empty array yields true. If obtainStyledAttributes throws, the
     * flag is still true, so the context is treated as matching.
     */
    private fun isTheme(context: Context, themeAttributes: IntArray): Boolean {
        var isTheme = true
        try {
            val ta = context.obtainStyledAttributes(themeAttributes)
            for (index in themeAttributes.indices) {
                // Stops at the first attribute without a value; for example, with two attributes
                // where index 0 is missing, index 1 is never read.
                if (!ta.hasValue(index)) {
                    isTheme = false
                    break
                }
            }
            ta.recycle()
        } catch (e: Exception) {
            printDebugStackTrace(e)
            return isTheme
        }
        return isTheme
    }

    /**
     * 显示对话框
     *
     * @param context  context
     * @param title    title
     * @param content  content
     * @param listener listener
     */
    fun showDialog(
        context: Context,
        title: String,
        content: String,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog? {
        // Title, message and button label all come from the caller; the label is looked up with
        // the original context, not the themed one.
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            // show() both builds and displays the dialog and returns it. A null listener still
            // leaves the positive button dismissing the dialog, which is standard AlertDialog
            // behaviour.
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(RIdUtils.getString(context, "button_ok"), listener)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }

    /**
     * 显示对话框
     *
     * @param context      context
     * @param title        title
     * @param layoutResId  layoutResId
     */
    fun showDialog(
        context: Context, title: String?, layoutResId: Int,
    ): AlertDialog? {
        // A call with exactly context, title and layout id resolves to this overload rather than
        // the one with defaulted buttons, so the dialog it shows has no buttons.
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            // setView with a resource id inflates the layout when the dialog is created. The
            // caller gets views from it through the returned dialog's findViewById.
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setTitle(title)
                .setView(layoutResId)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }

    /**
     * 显示对话框
     *
     * @param context      context
     * @param title        title
     * @param layoutResId  layoutResId
     * @param okListener   okListener
     * @param cancelListener cancelListener
     * @param okString     okString
     * @param cancelString cancelString
     */
    fun showDialog(
        context: Context, title: String?, layoutResId: Int,
        okListener: DialogInterface.OnClickListener? = null,
        cancelListener: DialogInterface.OnClickListener? = null,
        okString: String = RIdUtils.getString(context, "button_ok"),
        cancelString: String = RIdUtils.getString(context, "button_cancel")
    ): AlertDialog? {
        // The default okString and cancelString are evaluated from context before this check runs,
        // so the string lookups happen even when the context is then rejected.
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setTitle(title)
                .setView(layoutResId)
                .setPositiveButton(okString, okListener)
                .setNegativeButton(cancelString, cancelListener)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }

    /**
     * 显示对话框
     *
     * @param context      context
     * @param title        title
     * @param layoutView  layoutView
     */
    fun showDialog(
        context: Context, title: String?, layoutView: View,
    ): AlertDialog? {
        // As with the layout-id overload, three arguments select this buttonless version. The
        // passed View must not already have a parent, or setView fails inside the try and null is
        // returned.
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setTitle(title)
                .setView(layoutView)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }

    /**
     * 显示对话框
     *
     * @param context      context
     * @param title        title
     * @param layoutView  layoutView
     * @param okListener   okListener
     * @param cancelListener cancelListener
     * @param okString     okString
     * @param cancelString cancelString
     */
    fun showDialog(
        context: Context, title: String?, layoutView: View,
        okListener: DialogInterface.OnClickListener? = null,
        cancelListener: DialogInterface.OnClickListener? = null,
        okString: String = RIdUtils.getString(context, "button_ok"),
        cancelString: String = RIdUtils.getString(context, "button_cancel")
    ): AlertDialog? {
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setTitle(title)
                .setView(layoutView)
                .setPositiveButton(okString, okListener)
                .setNegativeButton(cancelString, cancelListener)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }

    /**
     * 显示对话框
     *
     * @param context      context
     * @param title        title
     * @param content      content
     * @param cancelable   cancelable
     * @param okListener   okListener
     * @param cancelListener cancelListener
     * @param okString     okString
     * @param cancelString cancelString
     */
    fun showDialog(
        context: Context,
        title: String,
        content: String,
        cancelable: Boolean = true,
        okListener: DialogInterface.OnClickListener? = null,
        cancelListener: DialogInterface.OnClickListener? = null,
        okString: String = RIdUtils.getString(context, "button_ok"),
        cancelString: String = RIdUtils.getString(context, "button_cancel")
    ): AlertDialog? {
        // The order of the two buttons in the chain does not matter; the positive and negative
        // slots are fixed by the method used, not by call order.
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okString, okListener)
                .setNegativeButton(cancelString, cancelListener)
                .setCancelable(cancelable)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }

    /**
     * 显示底部对话框
     *
     * @param context      context
     * @param layoutResId  layoutResId
     */
    fun showBottomDialog(context: Context, layoutResId: Int) {
        if (!ActivityUtils.checkNotNull(context)) return
        try {
            // Uses the raw context rather than getThemeContext, so no fallback theme is applied.
            // The dialog is not returned, so the caller cannot dismiss it later.
            val dialog = BottomSheetDialog(context)
            dialog.setContentView(layoutResId)
            dialog.show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
    }

    /**
     * 显示底部对话框
     *
     * @param context      context
     * @param layoutView  layoutView
     */
    fun showBottomDialog(context: Context, layoutView: View) {
        if (!ActivityUtils.checkNotNull(context)) return
        try {
            // The same flow as the layout-id variant, but with an existing View; a View that
            // already has a parent makes setContentView throw, and that error is only logged.
            val dialog = BottomSheetDialog(context)
            dialog.setContentView(layoutView)
            dialog.show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
    }

    /**
     * 显示对话框列表
     *
     * @param context      context
     * @param title        title
     * @param content      content
     * @param itemsListener OnClickListener
     */
    fun showItemsDialog(
        context: Context,
        title: String,
        content: Array<String>,
        itemsListener: DialogInterface.OnClickListener
    ): AlertDialog? {
        if (!ActivityUtils.checkNotNull(context)) return null
        try {
            // Not cancelable, so the dialog closes only by tapping an item, which AlertDialog
            // dismisses by default, or the OK button. itemsListener receives the tapped position
            // in content as its which argument; for example, tapping the second entry passes 1.
            return MaterialAlertDialogBuilder(getThemeContext(context))
                .setCancelable(false)
                .setTitle(title)
                .setItems(content, itemsListener)
                .setPositiveButton(RIdUtils.getString(context, "button_ok"), null)
                .show()
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return null
    }
}
