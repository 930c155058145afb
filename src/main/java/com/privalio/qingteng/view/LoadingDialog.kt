/*
 * Wraps a Dialog around the dialog_base_loading layout, with a transparent window so only the
 * layout's own box shows. The show overloads first pass their text through the private setText,
 * which hides the text line for null or empty text, and then call the overridden show. Both show
 * and dismiss find the owning Activity by unwrapping the Context, and skip the platform call when
 * that Activity can no longer hold a window.
 */
package com.privalio.qingteng.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import com.privalio.qingteng.R

/**
 * A small box with a spinner and an optional line of text, shown while a request runs. Touches
 * outside do not close it; the back key does.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val mText: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_base_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        // The !! makes construction fail at once if the layout lacks this id; the line starts
        // hidden, so a bare show() first displays only the spinner.
        mText = findViewById(R.id.tv_base_loading_text)!!
        mText.visibility = View.GONE
    }

    fun setText(@StringRes resId: Int) {
        setText(context.getString(resId))
    }

    private fun setText(msg: String?) {
        mText.text = msg
        mText.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun show(msg: String?) {
        setText(msg)
        show()
    }

    fun show(@StringRes resId: Int) {
        setText(resId)
        show()
    }

    /**
     * Skipped when the screen is already closing, where showing would fail.
     */
    override fun show() {
        val owner = context.findActivity()
        if (owner != null && (owner.isFinishing || owner.isDestroyed)) {
            return
        }
        super.show()
    }

    override fun dismiss() {
        if (!isShowing) {
            return
        }
        val owner = context.findActivity()
        // Only a destroyed owner is skipped here, while show also refuses a finishing one, so the
        // dialog can still be closed while its Activity finishes.
        if (owner != null && owner.isDestroyed) {
            return
        }
        super.dismiss()
    }

    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        // Peels off ContextWrapper layers until an Activity turns up; a context outside any
        // wrapper chain gives null, and callers then go ahead with the platform call.
        while (current is android.content.ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }
}
