/*
 * Handles WeChat and QQ login and keeps the session in preferences. startLogin records the request
 * code and launches the chosen SDK. The SDK reply comes back through handWxResp or handQQResp and
 * is posted on respLiveData. loginresult then takes the server's UserLoginInfo, stores the ppu and
 * user id, syncs request params and WebView cookies, binds the push alias and signals
 * loginFinishLiveData. init must run before any SDK call, since both SDK handles are lateinit.
 */
package com.privalio.qingteng.service.login

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.Constant
import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.QQ_APP_ID
import com.privalio.qingteng.WX_APP_ID
import com.privalio.qingteng.common.NonStickyLiveData
import com.privalio.qingteng.common.ParamUtils
import com.privalio.qingteng.common.Preference
import com.privalio.qingteng.model.UserLoginInfo
import com.privalio.qingteng.push.bindPushAlias
import com.privalio.qingteng.service.tencent.ITencentService
import com.privalio.qingteng.ui.web.WebViewManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

private const val TAG = "LoginService"

@Route(path = "/service/login")
class LoginService : ILoginService {
    /**
     * The session counts as logged in whenever this stored ppu is non-empty; loginOut and
     * loginresult are its only writers here.
     */
    private var mUserPPu by Preference("user_ppu", "")
    private var mUserId by Preference("user_id", 0L)

    private lateinit var iwxapi: IWXAPI
    private lateinit var tencent: Tencent
    private var mQQLoginListener : IUiListener? = null
    /**
     * The request code from the latest startLogin, copied into each response bean so observers can
     * tell which provider answered.
     */
    private var mCode : Int? = null
    private val mLogoutFinishLiveData =
        NonStickyLiveData<LoginBean>()

    private val mLoginFinishLiveData =
        NonStickyLiveData<LoginBean>()

    private val mRespLiveData = NonStickyLiveData<LoginBean>()

    private val logoutLiveData: LiveData<LoginBean> get() = mLogoutFinishLiveData

    private val loginLiveData: LiveData<LoginBean> get() = mLoginFinishLiveData
    /**
     * Registers the WeChat app id and creates the QQ instance; using either lateinit handle before
     * this runs throws.
     */
    override fun init(context: Context) {
        iwxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true).apply {
            registerApp(WX_APP_ID)
        }

        tencent = Tencent.createInstance(QQ_APP_ID, context)
    }

    override fun isLogin() = mUserPPu != ""

    override fun startLogin(code: Int,activity : Activity) {
        mCode = code
        // Any other code only overwrites mCode and launches nothing.
        when(code) {
            Constant.REQ_CODE_WECHAT -> {
                handleWechatLogin()
            }
            Constant.REQ_CODE_QQ -> {
                handleQQLogin(activity)
            }
        }
    }

    override val logoutFinishLiveData: LiveData<LoginBean>
        get() = logoutLiveData

    override val respLiveData: LiveData<LoginBean>
        get() = mRespLiveData

    override val loginFinishLiveData: LiveData<LoginBean>
        get() = loginLiveData

    override fun handWxResp(resp: BaseResp) {
        // An errCode of 0 means success in the WeChat SDK.
        val isSuccess = resp.errCode == 0
        val resultData = LoginBean().apply {
            // The cast expects a SendAuth.Resp, and the auth code is kept even when errCode is
            // nonzero.
            this.resultData = (resp as SendAuth.Resp).code
            this.code = mCode
            this.isLogin = isSuccess
        }
        // postValue allows a call off the main thread. The QQ path sets value directly, so it must
        // run on the main thread.
        mRespLiveData.postValue(resultData)
    }

    override fun handQQResp(obj: Any?) {
        val resultData = LoginBean().apply {
            this.resultData = obj?.toString()
            this.code = mCode
            // Any non-null object counts as success, and calling with no argument reports failure.
            this.isLogin = obj != null
        }
        mRespLiveData.value = resultData
    }

    override fun loginOut() {
        mUserPPu = ""
        mUserId = 0L
        // The bean has all fields null; observers react only to the event itself.
        mLogoutFinishLiveData.value = LoginBean()
    }

    override fun loginresult(userLoginInfo: UserLoginInfo) {
        // An empty or null ppu is reported as a failed login, and the stored values stay as they
        // were.
        if(TextUtils.isEmpty(userLoginInfo.ppu)) {
            mLoginFinishLiveData.value = LoginBean().apply {
                isLogin= false
            }
        } else {
            mUserPPu = userLoginInfo.ppu ?: ""
            // A missing user gives id 0, which is also the logged-out value.
            mUserId = userLoginInfo.user?.id ?: 0L
            syncCookieAndHeader()
            // The alias is the user id in decimal; for example, id 42 binds "42".
            bindPushAlias(PaperApplication.CONTEXT, mUserId.toString())
            mLoginFinishLiveData.value = LoginBean().apply {
                isLogin= true
            }
        }

    }

    private fun syncCookieAndHeader() {
        ParamUtils.setParams()
        WebViewManager.syncCookie()
    }

    override fun isWXAppInstalled() = iwxapi.isWXAppInstalled

    override fun isTencentAppInstalled(context: Context) = tencent.isQQInstalled(context)

    private fun handleWechatLogin() {
        // Without WeChat installed, failure goes to loginFinishLiveData, not respLiveData.
        if (!iwxapi.isWXAppInstalled) {
            mLoginFinishLiveData.value = LoginBean().apply {
                isLogin= false
            }
            return
        }
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "xsb_wechat_login"
        }
        iwxapi.sendReq(req)
    }

    private fun handleQQLogin(activity: Activity) {
        val tencentService =  ARouter.getInstance().navigation(ITencentService::class.java)
        mQQLoginListener = tencentService.getQQLoginListener()
        // If a QQ session is already valid, nothing is posted on any stream, and only a log line
        // is written.
        if(!tencent.isSessionValid) {
            tencent.login(activity, "get_user_info", mQQLoginListener)
        } else {
           Log.e(TAG,"已登录QQ")
        }

    }
}
