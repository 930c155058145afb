/*
 * A screen for entering a title, an author and a pasted body of text and submitting them as an
 * order, either for checking or for reducing, depending on the "type" extra ("0" selects
 * checking). initView reads the launch extras and hands the goods id to the view model, and
 * initData reads the length limits and wires the submit button. check validates the input before
 * calling submitOrder on the view model. The view model's results arrive through the LiveData
 * observed in startObserve, which opens the payment, pay-success or reduce screen. A RESULT_OK for
 * request code 1000 from a started screen is passed back to the caller and closes this one.
 */
package com.privalio.qingteng.ui.textcheck

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.R
import com.privalio.qingteng.common.ClipboardUtils
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.ext.toast
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.paper.PaperUploadViewModel
import com.privalio.qingteng.ui.pay.PayActivity
import com.privalio.qingteng.ui.pay.PaySuccessActivity
import com.privalio.qingteng.ui.reduce.ReduceActivity
import com.privalio.qingteng.view.LoadingDialog
import com.privalio.qingteng.view.NormalDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/textcheck")
class TextCheckActivity : BaseVMActivity<PaperUploadViewModel>() {

    companion object {
        /**
         * The caller receives RESULT_OK under request code 1000 when this screen finishes after
         * one of its own child screens returned RESULT_OK for that code.
         */
        fun startPageForResult(context: Activity, intentParams: Intent) {
            val intent = Intent(context, TextCheckActivity::class.java)
            intent.putExtras(intentParams)
            context.startActivityForResult(intent, 1000)
        }
    }

    private val mViewModel: PaperUploadViewModel by viewModel()
    private var mLoadingDialog: LoadingDialog? = null
    //0 查重
    private lateinit var mType: String

    /**
     * Stays true until a long enough clipboard text has been offered, so every onResume checks the
     * clipboard again until then.
     */
    private var mIsFirst = true
    /**
     * These defaults are overwritten in initData. A missing extra becomes 0 there, which switches
     * off that limit in check.
     */
    private var mMinWords: Long = 100
    private var mMaxWords: Long = 1000

    override fun getLayoutResId(): Int {
        return R.layout.activity_text_check
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this@TextCheckActivity, Observer {
            if (it.showLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
            if (!TextUtils.isEmpty(it.showMsg)) {
                toast(it.showMsg ?: "")
            }
        })
        // A paid order goes straight to the success screen and this screen closes. An unpaid one
        // opens payment for a result. In both cases a type of "0" maps to FROM_CHECK and any other
        // type to FROM_REDUCE.
        mViewModel.checkFileLiveData.observe(this@TextCheckActivity, Observer {
            UmLog.onEvent("paper_upload", mutableMapOf(Pair("from", "inside"), Pair("type", "text")))
            it.goodsInfo?.source
            if (it.pay == true) {
                PaySuccessActivity.startPage(it, if (mType == "0") PayActivity.FROM_CHECK else PayActivity.FROM_REDUCE, false)
                finish()
            } else {
                PayActivity.startPageForResult(this@TextCheckActivity, it, if (mType == "0") PayActivity.FROM_CHECK else PayActivity.FROM_REDUCE)
            }
        })
        mViewModel.reduceFileLiveData.observe(this@TextCheckActivity, Observer {
            ReduceActivity.startPageForResult(this@TextCheckActivity, it)
        })
    }

    override fun initView() {
        // The goods id must be present, because the !! throws and stops the screen if the extra is
        // missing.
        val goodsId = intent.getStringExtra("goodsId")!!
        val title = intent.getStringExtra("goodsTitle")
        // Read before startObserve's callbacks use it. A missing type falls back to "0", which
        // means checking.
        mType = intent.getStringExtra("type") ?: "0"
        findViewById<TextView>(R.id.tv_tip).text = title
        mViewModel.setGoodsId(goodsId)
        setToolbarTitle(
            if (mType == "0")
                R.string.title_text_check
            else
                R.string.title_text_reduce
        )
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val show = s?.isNotEmpty() ?: false
                findViewById<TextView>(R.id.tv_upload_file_word_num).changeVisible(show)
                // The number shown is the character length of the text, not a word count, so "ab
                // cd" shows 5.
                findViewById<TextView>(R.id.tv_upload_file_word_num).text = String.format(getString(R.string.file_content_num), s?.length)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        val source = intent.getStringExtra("source") ?: ""
        UmLog.onEvent("upload_page_text_show", mutableMapOf(
            "source" to source))

    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, including returns from other screens, until a dialog has
        // been shown once.
        if (mIsFirst) {
            checkClipboardContent()
        }
    }

    private fun checkClipboardContent() {
        val content = ClipboardUtils.getClipboardText()
        // Only clipboard text longer than 100 characters is offered. Clearing mIsFirst stops the
        // dialog from appearing again, whichever button the user picks.
        if (content.length > 100) {
            showCopyClipboardDialog(content)
            mIsFirst = false
        }
    }

    private fun showCopyClipboardDialog(content: String) {
        NormalDialog.Builder(this)
            .setTitle(getString(R.string.intelligent_recognization))
            .setMessage(getString(R.string.copy_clipboard_description))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    findViewById<EditText>(R.id.et_content).setText(content)
                    dialog.dismiss()
                })
            .setNegativeButton(
                getString(R.string.not_need_now),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
            .show()
    }

    override fun initData() {
        // Both limits come in as strings and are parsed here. An absent value gives 0, meaning
        // that bound is not enforced.
        mMinWords = intent.getStringExtra("minwords")?.toLong() ?: 0
        mMaxWords = intent.getStringExtra("maxwords")?.toLong() ?: 0
        findViewById<EditText>(R.id.et_content).hint = getString(R.string.paper_clip_hint, mMinWords)
        findViewById<TextView>(R.id.tv_paper_check).setOnClickListener {
            val loginService = AppService.loginService
            // A user who is not logged in is sent to the login route, and the submission is not
            // retried, so the button must be tapped again afterwards.
            if (loginService?.isLogin() == true) {
                check()
            } else {
                ARouter.getInstance().build("/jump/login").navigation()
            }
        }
    }

    private fun check() {
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val author = findViewById<EditText>(R.id.et_author).text.toString()

        if (TextUtils.isEmpty(title)) {
            toast(R.string.upload_file_title)
            return
        }
        if (TextUtils.isEmpty(author)) {
            toast(R.string.upload_file_author)
            return
        }
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        if (TextUtils.isEmpty(content)) {
            toast(R.string.paper_clip_empty)
            return
        }
        // The limits are compared against the character length. With mMinWords at 100, a
        // 99-character text is rejected with the minimum tip.
        val count = findViewById<EditText>(R.id.et_content).text.length
        if (mMinWords > 0) {
            if (count < mMinWords) {
                // If building the tip throws, the error is only logged and the return is skipped,
                // so validation carries on to the next step.
                try {
                    var tip = String.format(getString(R.string.paper_clip_min), mMinWords)
                    toast(tip)
                    return
                } catch (e: Exception) {
                    Log.e("", e.message, e)
                }
            }
        }
        if (mMaxWords > 0) {
            if (count > mMaxWords) {
                try {
                    var tip = String.format(getString(R.string.paper_clip_max), mMaxWords)
                    toast(tip)
                    return
                } catch (e: Exception) {
                    Log.e("", e.message, e)
                }
            }
        }
        UmLog.onEvent("text_page_start_click", mutableMapOf())
        // The outcome reaches the user only through the LiveData observers set up in startObserve.
        mViewModel.submitOrder(title, author, content)
    }

    private fun showLoadingDialog() {
        // Each loading state creates a fresh dialog, and dismissLoadingDialog closes only the one
        // most recently stored.
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.loading)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored, and this screen stays open for another
        // attempt.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
