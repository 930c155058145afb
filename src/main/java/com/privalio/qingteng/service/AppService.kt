/*
 * Gives app-wide access to the login and Tencent providers, looked up through ARouter when the
 * companion object is first used.
 */
package com.privalio.qingteng.service

import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.service.login.ILoginService
import com.privalio.qingteng.service.tencent.ITencentService

class AppService {
    companion object {
        val loginService = ARouter.getInstance().navigation(ILoginService::class.java)
        val tencentService = ARouter.getInstance().navigation(ITencentService::class.java)
    }
}
