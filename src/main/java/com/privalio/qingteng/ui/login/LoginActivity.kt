/*
 * Runs the login screen, offering WeChat, QQ and phone login and logging each button click and the
 * page show. A third-party authorisation arrives through loginService.respLiveData, and
 * onSuccessLogin then passes its auth code to the view model, choosing the call by request code.
 * The finished login is reported on loginFinishLiveData, and onGoPage then either closes the
 * screen or opens the page named in the PATH_ACTIVITY_KEY extra. The phone page and the forwarded
 * page are both started for a result, and onActivityResult ties those results back together. The
 * loading dialog follows the view model's uiState.
 */
package com.privalio.qingteng.ui.login

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.Constant
import com.privalio.qingteng.R
import com.privalio.qingteng.common.Preference
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.common.showToastK
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.service.login.LoginBean
import com.privalio.qingteng.service.tencent.ITencentService
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.view.LoadingDialog
import com.tencent.tauth.Tencent

import org.koin.androidx.viewmodel.ext.android.getViewModel

@Route(path = "/jump/login")
class LoginActivity : BaseVMActivity<LoginViewModel>() {

    private var mLoadingDialog: LoadingDialog? = null

    private var mUserPPu: String by Preference("user_ppu", "")

    private var mUserId: Long by Preference("user_id", 0L)

    /**
     * Koin creates the view model lazily, on first access, so it is not built until an observer or
     * login call touches it.
     */
    private val mViewModel by lazy { getViewModel<LoginViewModel>() }

    private fun showLoadingDialog() {
        // Each call creates a new dialog and replaces the reference, so dismissLoadingDialog acts
        // on the most recent one.
        mLoadingDialog = LoadingDialog(this@LoginActivity)
        mLoadingDialog?.show(R.string.login_validating)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        setToolbarTitle(R.string.login_title)

        //处理授权回调
        val loginService = AppService.loginService
        // Tied to this activity's lifecycle, so updates stop once it is destroyed. A null bean or
        // isLogin not true shows the failure toast. A null code becomes -1, which only runs a
        // branch in onSuccessLogin if it equals one of the two request codes.
        loginService?.respLiveData?.observe(this@LoginActivity, object : Observer<LoginBean> {
            override fun onChanged(bean: LoginBean?) {
                if (bean?.isLogin == true) {
                    onSuccessLogin(bean.resultData ?: "", bean.code ?: -1)
                } else {
                    showToastK(getString(R.string.login_fail))
                }
            }
        })

        //微信登录
        findViewById<FrameLayout>(R.id.layout_wechat_login).setOnClickListener {
            // The request code passed here is the one onSuccessLogin matches bean.code against to
            // pick WeChat handling.
            loginService?.startLogin(Constant.REQ_CODE_WECHAT, this@LoginActivity)

            val extraMap = LinkedHashMap<String, String>()
            extraMap["type"] = "weixin"
            UmLog.onEvent("login_page_click", extraMap)
        }
        // Passes false when loginService is null, the same as when WeChat is not installed.
        findViewById<FrameLayout>(R.id.layout_wechat_login).changeVisible(loginService?.isWXAppInstalled()
                ?: false)

        //QQ登录
        findViewById<FrameLayout>(R.id.layout_qq_login).changeVisible(loginService?.isTencentAppInstalled(
                this@LoginActivity) ?: false)
        findViewById<FrameLayout>(R.id.layout_qq_login).setOnClickListener {
            loginService?.startLogin(Constant.REQ_CODE_QQ, this@LoginActivity)

            val extraMap = LinkedHashMap<String, String>()
            extraMap["type"] = "qq"
            UmLog.onEvent("login_page_click", extraMap)
        }

        findViewById<TextView>(R.id.layout_phone_login).setOnClickListener {
            goPhoneLoginPage()

            val extraMap = LinkedHashMap<String, String>()
            extraMap["type"] = "phone"
            UmLog.onEvent("login_page_click", extraMap)
        }

        //协议
        ProtocolViewHelper.showView(findViewById<TextView>(R.id.tv_user_protocol))

        UmLog.onEvent("login_page_show")
    }

    //进入手机登录页面
    private fun goPhoneLoginPage() {
        //ARouter模块互相调用
        ARouter.getInstance().build("/jump/loginphone").navigation(this@LoginActivity, Constant.REQ_CODE_PHONE)
    }

    /**
     * If there are no extras, or no PATH_ACTIVITY_KEY string among them, the screen just finishes.
     * Otherwise it navigates to that path, carrying all the extras plus the key again. It starts
     * the page for REQ_CODE_LOGIN_TO_OTHER so that onActivityResult can relay the result.
     */
    private fun onGoPage() {
        val bundle = intent?.extras
        if (bundle?.getString("PATH_ACTIVITY_KEY") == null) {
            finish()
            return
        }
        //ARouter模块互相调用
        ARouter.getInstance().build(bundle.getString("PATH_ACTIVITY_KEY")).with(
                bundle).withString("PATH_ACTIVITY_KEY", bundle.getString("PATH_ACTIVITY_KEY")).navigation(
                this@LoginActivity, Constant.REQ_CODE_LOGIN_TO_OTHER)
    }

    /**
     * Only the WeChat and QQ request codes start a server login; any other code is ignored.
     */
    private fun onSuccessLogin(authCode: String, reqCode: Int) {
        when (reqCode) {
            Constant.REQ_CODE_WECHAT -> {
                mViewModel.loginWechat(authCode)
            }
            Constant.REQ_CODE_QQ -> {
                mViewModel.loginQQ(authCode)
            }
        }
    }

    /**
     * The phone page, the forwarded page and any other request code take separate branches. Any
     * other code is treated as a QQ SDK result and handed to Tencent together with the QQ login
     * listener fetched through ARouter. super runs after every branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Constant.REQ_CODE_PHONE -> {
                // Any other result code from the phone page leaves this screen open.
                if (resultCode == Constant.RES_CODE_PHONE) {//手机登录
                    onGoPage()
                }
            }
            Constant.REQ_CODE_LOGIN_TO_OTHER -> {
                // Passes the forwarded page's result code and data unchanged to whoever started
                // this screen, then closes it.
                setResult(resultCode, data)
                finish()
            }
            else ->
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        ARouter.getInstance().navigation(ITencentService::
                        class.java).getQQLoginListener())
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initData() {
    }

    override fun startObserve() {
        AppService.loginService?.loginFinishLiveData?.observe(this@LoginActivity,
                object : Observer<LoginBean> {
                    override fun onChanged(bean: LoginBean?) {
                        // The !! throws if a null bean is posted.
                        if (bean!!.isLogin == true) {
                            showToastK(getString(R.string.login_success))
                            // A phone login reaches here as this screen starts again, before its
                            // onActivityResult (3) goes on; going on here as well opened the page twice.
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) onGoPage()
                        } else {
                            showToastK(getString(R.string.login_fail))
                        }
                    }
                })

        // showProgress true opens a fresh loading dialog and false dismisses the current one.
        mViewModel.uiState.observe(this, Observer<LoginViewModel.LoginUiModel> { model ->
            if (model.showProgress) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
    }

}
