/*
 * Builds a reusable account input row by inflating a layout looked up by name into this frame,
 * then wiring up its text field and an optional right-hand image button. The constructors pass the
 * raw XML attributes to initialize, which matches them by name to set the background, input type,
 * hint and right image. Public methods let callers read and write the text, watch edits, toggle
 * the right image container and set its click handler.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace

class OmniAccountInputWidget : FrameLayout {

    private val TAG: String = "OmniAccountInputWidget"

    private lateinit var mContext: Context
    private var layoutId: Int
    private lateinit var view: View

    private lateinit var rightImageViewContainer: RelativeLayout
    private lateinit var rightImageView: ImageView
    private lateinit var contentEt: EditText

    /**
     * Null until setRightImageViewContainerClickListener is called. The click handler reads it on
     * every click, so it can be set after construction.
     */
    private var rightImageViewContainerClickListener: ((clickView: RelativeLayout) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.mContext = context
        // The layout id is looked up at runtime by resource name. It must be set before initialize
        // runs, because initialize inflates it.
        this.layoutId = "omni_account_input_widget".getLayoutId(context)
        initialize(attrs)
    }

    private fun initialize(attrs: AttributeSet?) {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with attachToRoot true returns the root, so view is this widget itself and the
        // later setBackgroundResource styles the whole widget.
        view = inflater.inflate(layoutId, this, true)

        rightImageViewContainer =
            view.findViewById("omni_account_input_widget_right_iv_container".getId(mContext))
        rightImageView =
            view.findViewById("omni_account_input_widget_right_iv".getId(mContext))
        contentEt =
            view.findViewById("omni_account_input_widget_et".getId(mContext))

        // With no attributes the loop is skipped and defaults apply: email input type, no
        // background, no hint, and the right image container hidden.
        val attrCount = attrs?.attributeCount ?: 0
        var backgroundImageResId = 0
        var inputContentType = CONTENT_TYPE_EMAIL
        var rightImageResId = 0
        var text: String? = ""
        (0 until attrCount).forEach {
            // Attributes are matched by their local name only, whatever namespace they come from.
            val attrName = attrs?.getAttributeName(it) ?: ""
            val attrValue = attrs?.getAttributeValue(it) ?: ""
            LogUtils.debugI(TAG, "$attrName = $attrValue")
            when (attrName) {
                "input_background_image" -> {
                    // A reference value such as "@123" becomes 123, and anything that does not
                    // parse becomes 0, which means no background.
                    backgroundImageResId = attrValue.toResourceId()
                }
                "input_content_type" -> {
                    // For example, "2" selects phone input, "abc" falls back to email, and any
                    // number other than 0, 1 or 2 falls to plain text below.
                    inputContentType = try {
                        attrValue.toInt()
                    } catch (e: Exception) {
                        e.printDebugStackTrace()
                        CONTENT_TYPE_EMAIL
                    }
                }
                "input_right_image" -> {
                    rightImageResId = attrValue.toResourceId()
                }
                "input_hint_text" -> {
                    // Only resource references are accepted for the hint. A literal value such as
                    // "Email" parses to 0, so the layout's own hint stays unchanged.
                    if (attrValue.toResourceId() > 0) {
                        text = try {
                            mContext.getString(attrValue.toResourceId())
                        } catch (e: Exception) {
                            e.printDebugStackTrace()
                            ""
                        }
                    }
                }
            }
        }
        if (backgroundImageResId > 0) {
            try {
                view.setBackgroundResource(backgroundImageResId)
            } catch (e: Exception) {
                e.printDebugStackTrace()
            }
        }
        // The numbers map to the companion constants: 0 is password, 1 is email and 2 is phone.
        when (inputContentType) {
            CONTENT_TYPE_EMAIL ->
                contentEt.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
            CONTENT_TYPE_PASSWORD ->
                contentEt.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            CONTENT_TYPE_PHONE ->
                contentEt.inputType = InputType.TYPE_CLASS_PHONE
            else ->
                contentEt.inputType = InputType.TYPE_CLASS_TEXT
        }
        if (!text.isNullOrBlank()) {
            contentEt.hint = text
        }
        // The container is hidden by default and shown only when a right image resource was
        // supplied.
        rightImageViewContainer.visibility = View.GONE
        if (rightImageResId > 0) {
            try {
                rightImageViewContainer.visibility = View.VISIBLE
                rightImageView.setBackgroundResource(rightImageResId)
                rightImageViewContainer.setOnClickListener {
                    rightImageViewContainerClickListener?.invoke(rightImageViewContainer)
                }
            } catch (e: Exception) {
                e.printDebugStackTrace()
            }
        }
    }

    /**
     * This changes visibility only. Showing a container that had no image at inflation leaves it
     * without the click handler.
     */
    fun hideRightImageViewContainer(hidden: Boolean) {
        if (hidden) {
            rightImageViewContainer.visibility = View.GONE
        } else {
            rightImageViewContainer.visibility = View.VISIBLE
        }
    }

    fun setRightImageViewContainerClickListener(listener: (clickView: RelativeLayout) -> Unit) {
        rightImageViewContainerClickListener = listener
    }

    /**
     * Each call adds another watcher, and earlier ones keep firing. The callback receives the full
     * text after every change, including changes made by setContent.
     */
    fun setTextWatcher(changed: (text: String) -> Unit) {
        contentEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    changed(s.toString())
                }
            }

        })
    }

    fun getContent(): String {
        return contentEt.text.toString()
    }

    fun setContent(content: String) {
        contentEt.setText(content)
    }

    // Attribute values referencing resources arrive as "@<id>"
    private fun String.toResourceId(): Int {
        // Every "@" is removed before parsing, so "@123" gives 123. Theme references or
        // non-numeric text give 0, which callers treat as no resource. Errors are caught as well
        // as exceptions.
        return try {
            replace("@", "").toInt()
        } catch (e: Exception) {
            e.printDebugStackTrace()
            0
        } catch (e: Error) {
            e.printDebugStackTrace()
            0
        }
    }

    companion object {
        /**
         * These values are the numbers expected in the input_content_type XML attribute.
         */
        const val CONTENT_TYPE_EMAIL = 1
        const val CONTENT_TYPE_PASSWORD = 0
        const val CONTENT_TYPE_PHONE = 2
    }
}
