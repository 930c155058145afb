package com.privalio.qingteng.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Patterns
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.privalio.qingteng.R

/**
 * Asks for the e-mail address a report is sent to. "Send" hands a valid address to the delegate
 * and leaves the dialog open; the caller closes it once the report is sent.
 */
class ReportDialog(context: Context, private val mDelegate: Delegate) : Dialog(context) {

    interface Delegate {
        fun onBtnClick(email: String)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_report_email)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val emailInput: EditText = findViewById(R.id.et_report_email)!!
        findViewById<TextView>(R.id.tv_report_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_report_send)!!.setOnClickListener {
            val email = emailInput.text.toString().trim()
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.error = null
                mDelegate.onBtnClick(email)
            } else {
                emailInput.error = context.getString(R.string.report_email_invalid)
            }
        }
    }
}
