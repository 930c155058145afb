/*
 * Screen for redeeming a coupon code: the redeem button is enabled only while the input has text,
 * and tapping it strips whitespace from the code and passes it to the view model's exchange. Load
 * status from the view model drives the progress dialog, and COMPLETE also returns RESULT_OK and
 * closes the screen. Messages from the view model are shown as toasts. mLoadingDialog is lateinit,
 * so initView must create it before any status is observed, or the access throws.
 */
package com.privalio.qingteng.ui.coupon

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.common.showToastK
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.view.LoadingDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.regex.Matcher
import java.util.regex.Pattern

@Route(path = "/jump/redeem")
class CouponActivity : BaseVMActivity<CouponViewModel>() {

    /**
     * Created in initView and shown or dismissed only by the load-status observer.
     */
    private lateinit var mLoadingDialog: LoadingDialog

    override fun getLayoutResId(): Int = R.layout.activity_coupon

    override fun initData() {

    }

    private val mViewModel: CouponViewModel by viewModel()

    override fun startObserve() {
        mViewModel.mLoadStatus.observe(this, Observer {
            when (it) {
                SimpleLoadStatus.LOADING -> {
                    mLoadingDialog.show()
                }
                // RESULT_OK lets the caller know the redemption succeeded before this screen
                // closes.
                SimpleLoadStatus.COMPLETE -> {
                    mLoadingDialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // Errors only close the dialog, so the user can edit the code and retry; the
                // reason arrives separately through mMsg.
                SimpleLoadStatus.ERROR -> {
                    mLoadingDialog.dismiss()
                }
                else -> {
                    mLoadingDialog.dismiss()
                }
            }
        })
        mViewModel.mMsg.observe(this, Observer {
            showToastK(it)
        })
    }

    override fun initView() {
        setToolbarTitle(R.string.title_exchange_coupon)

        findViewById<EditText>(R.id.et_coupon).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val button = findViewById<Button>(R.id.btn_exchange)
                // TextUtils.isEmpty is true only for null or zero length, so any character,
                // including a space, enables the button.
                button.isEnabled = !TextUtils.isEmpty(s)
            }
        })

        //兑换
        findViewById<Button>(R.id.btn_exchange).setOnClickListener {
            // The code is sent with all whitespace removed, so " AB 12\n" is sent as "AB12".
            mViewModel.exchange(replaceBlank(findViewById<EditText>(R.id.et_coupon).text.toString()))
        }

        //兑换进度框
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog.setText(R.string.exchanging)
    }

    //去掉怪字符
    private fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            // \s* already covers tab, CR and LF, and its empty matches replace nothing; null input
            // returns "".
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m: Matcher = p.matcher(str)
            dest = m.replaceAll("")
        }
        return dest
    }

}
