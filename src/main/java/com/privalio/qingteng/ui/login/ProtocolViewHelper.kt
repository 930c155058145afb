package com.privalio.qingteng.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privalio.qingteng.R
import com.privalio.qingteng.activity.WebViewActivity

/**
 * Writes the user agreement and privacy policy links into a TextView; a tap opens the page in the
 * web screen.
 */
object ProtocolViewHelper {

    private const val AGREEMENT_URL = "https://h5.service.example/agreement.html"

    private const val PRIVACY_URL = "https://h5.service.example/private.html"

    /**
     * The login screens' line: "logging in means agreeing to <agreement> and <privacy policy>".
     */
    fun showView(textView: TextView) {
        val context = textView.context
        val text = SpannableStringBuilder(context.getString(R.string.protocol_login_prefix))
        appendLinks(context, text)
        show(textView, text)
    }

    /**
     * The settings screen's line: the two links alone.
     */
    fun showViewProtocol(textView: TextView) {
        val text = SpannableStringBuilder()
        appendLinks(textView.context, text)
        show(textView, text)
    }

    private fun appendLinks(context: Context, text: SpannableStringBuilder) {
        appendLink(context, text, context.getString(R.string.protocol_user_agreement),
            context.getString(R.string.protocol_user_agreement_title), AGREEMENT_URL)
        text.append(context.getString(R.string.protocol_and))
        appendLink(context, text, context.getString(R.string.protocol_privacy_policy),
            context.getString(R.string.protocol_privacy_policy_title), PRIVACY_URL)
    }

    private fun appendLink(context: Context, text: SpannableStringBuilder, label: String, title: String, url: String) {
        val start = text.length
        text.append(label)
        val linkColor = ContextCompat.getColor(context, R.color.color_0BC187)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(widget.context, WebViewActivity::class.java)
                intent.putExtra("TITLE", title)
                intent.putExtra("URL", url)
                if (widget.context !is android.app.Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                widget.context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                ds.isUnderlineText = false
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun show(textView: TextView, text: CharSequence) {
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}
