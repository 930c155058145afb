/*
 * Receives a document that another app shares or opens, hands it straight to GoodsListActivity,
 * then closes. Both onCreate and onNewIntent send the incoming intent through onGoPaperCheckPage.
 * That method copies the intent's extras and tags the request. It picks the document URI from the
 * data, then the first clip item, then the stream extra, and grants read access to it.
 */
package com.privalio.qingteng.ui.paper

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.privalio.qingteng.ui.goods.GoodsListActivity

class PaperReceiveActivity : AppCompatActivity() {
    companion object {
        /**
         * This comma-separated value is sent as the "type" extra to GoodsListActivity.
         */
        const val SUPPORT_TYPE = "0,1"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = this@PaperReceiveActivity.intent
        onGoPaperCheckPage(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onGoPaperCheckPage(intent)
    }

    // Forwards a shared/opened document to the goods list, resolving its URI from data, clip data or EXTRA_STREAM
    private fun onGoPaperCheckPage(intent: Intent) {
        var uri: Uri?
        val targetIntent = Intent(this@PaperReceiveActivity, GoodsListActivity::class.java)
        targetIntent.putExtra("INTENT_CHECK_FROM", "ouside")
        targetIntent.putExtra("type", SUPPORT_TYPE)
        // This runs after the two putExtra calls, so an incoming extra with the key
        // "INTENT_CHECK_FROM" or "type" overwrites the value set above.
        targetIntent.putExtras(intent)
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        uri = intent.data
        if (uri == null) {
            val clip = intent.clipData
            if (clip != null) {
                // Only the first clip item is used, even when several documents are shared.
                uri = clip.getItemAt(0)
                ?.uri
            }
        }
        if (uri == null) {
            val extras = intent.extras
            if (extras != null) {
                uri = (extras["android.intent.extra.STREAM"] as Uri?)
            }
        }
        // The URI may still be null here, and it is forwarded as null in both data and EXTRA_URI.
        targetIntent.data = uri
        targetIntent.putExtra("EXTRA_URI", uri)
        startActivity(targetIntent)
        // Finishing right away keeps this activity off the back stack.
        finish()
    }
}
