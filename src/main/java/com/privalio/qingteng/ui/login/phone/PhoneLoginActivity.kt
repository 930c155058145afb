/*
 * Runs a phone-number login screen backed by PhoneLoginViewModel. Each edit to the phone or code
 * field pushes its trimmed text to the view model. The view model's LiveData then drives the
 * button enable states, the countdown label, the loading dialog and the toasts. A successful
 * result from the shared login service's finish LiveData sets the result code and closes the
 * screen.
 */
package com.privalio.qingteng.ui.login.phone

import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.Constant
import com.privalio.qingteng.R
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.common.NetWorkUtils
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.common.showToastK
import com.privalio.qingteng.ext.listener.textWatcher
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.service.login.LoginBean
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.login.ProtocolViewHelper
import com.privalio.qingteng.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_phone_login.*
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/loginphone")
class PhoneLoginActivity : BaseVMActivity<PhoneLoginViewModel>() {
    private val mViewModel: PhoneLoginViewModel by viewModel()
    private var mLoadingDialog: LoadingDialog? = null


    private fun showLoadingDialog() {
        // A new dialog is built on every LOADING status, so dismissLoadingDialog acts only on the
        // most recently created one.
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.login_validating)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_phone_login
    }

    override fun initView() {
        setToolbarTitle(R.string.valid_phone)
        et_phone.textWatcher {
            onTextChanged { _, _, _, _ ->
                mViewModel.changePhone(et_phone.text.trim().toString())
            }
        }

        et_code.textWatcher {
            onTextChanged { _, _, _, _ ->
                mViewModel.changeValidCode(et_code.text.trim().toString())
            }
        }

        // Both buttons start disabled and stay that way until the matching view model LiveData
        // emits true.
        tv_get_code.isEnabled = false
        tv_get_code.setOnClickListener {
            // With no network the click does nothing, so no code request is sent.
            if (NetWorkUtils.isNetworkAvailable(this)) {
                mViewModel.submitValidCode()
            }
        }
        btn_login.isEnabled = false
        btn_login.setOnClickListener {
            mViewModel.login()
        }
        ProtocolViewHelper.showView(tv_agreement)
        val layout = findViewById<View>(R.id.layout_login_root)
        val bottomView = findViewById<View>(R.id.layout_login_info)
        addSoftKeyboardAdjustListener(layout, bottomView)

    }

    // Scrolls the root up so the bottom view stays visible above the soft keyboard.
    private fun addSoftKeyboardAdjustListener(root: View, bottomView: View) {
        root.viewTreeObserver.apply {
            addOnGlobalLayoutListener {
                val rect = Rect()
                window.decorView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = window.decorView.height
                // Algebraically this is bottomView.bottom minus rect.bottom. With
                // bottomView.bottom 1800 and a visible frame ending at 1200 (keyboard shown),
                // distance is 600 and the root scrolls by 660, adding a 60 px margin.
                val distance =
                    screenHeight - rect.bottom - (screenHeight - bottomView.bottom)
                if (distance > 0) {
                    root.scrollTo(0, distance + 60)
                } else {
                    // A zero or negative distance means the bottom view is already visible, so any
                    // earlier scroll is undone.
                    root.scrollTo(0, 0)
                }
            }
        }

    }


    override fun initData() {
    }

    override fun startObserve() {
        // If loginService is null, the safe calls skip registration and no login result is ever
        // observed.
        AppService.loginService?.loginFinishLiveData?.observe(
            this,
            Observer<LoginBean> {
                // A null isLogin is treated as a failure.
                if (it.isLogin == true) {
                    setResult(Constant.RES_CODE_PHONE)
                    finish()
                } else {
                    showToastK(getString(R.string.login_fail))

                }
            })
        mViewModel.mEnableGetValidCode.observe(this, Observer<Boolean> {
            tv_get_code.isEnabled = it
        })
        mViewModel.mEnableLogin.observe(this, Observer<Boolean> {
            btn_login.isEnabled = it
        })
        mViewModel.mCount.observe(this, Observer<Long> {
            // A positive count is formatted into the countdown text, for example 30 fills
            // left_time_get_code with 30. Zero or below restores the plain get-code label.
            tv_get_code.text = if (it > 0) {
                getStringK(R.string.left_time_get_code, it.toInt())
            } else {
                getStringK(R.string.get_valid_code)
            }
        })
        mViewModel.mHasSumit.observe(this, Observer {
            // Only a true value shows the sent toast. False is ignored.
            if (it) {
                showToastK("已发送")
            }
        })
        mViewModel.mSimpleLoadStatus.observe(this, Observer {
            // Only LOADING and COMPLETE are handled. Any other status leaves the dialog as it is.
            when (it) {
                SimpleLoadStatus.LOADING -> {
                    showLoadingDialog()
                }
                SimpleLoadStatus.COMPLETE -> {
                    dismissLoadingDialog()
                }
            }
        })
        mViewModel.mMsg.observe(this, Observer<String> {
            showToastK(it)
        })
    }


}
