/*
 * Declares the login provider that ARouter resolves. It starts WeChat or QQ login, takes the SDK
 * responses, records the server's login result and logs out. Callers observe separate LiveData
 * streams for SDK responses, login completion and logout.
 */
package com.privalio.qingteng.service.login

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.privalio.qingteng.model.UserLoginInfo
import com.tencent.mm.opensdk.modelbase.BaseResp

interface ILoginService : IProvider {
    fun isLogin(): Boolean
    fun startLogin(code: Int, activity: Activity)
    val logoutFinishLiveData: LiveData<LoginBean>
    val loginFinishLiveData: LiveData<LoginBean>
    fun loginOut()
    fun loginresult(userLoginInfo: UserLoginInfo)
    val respLiveData: LiveData<LoginBean>
    fun handWxResp(resp: BaseResp)
    fun handQQResp(obj: Any? = null)
    fun isWXAppInstalled(): Boolean
    fun isTencentAppInstalled(context: Context): Boolean
}
