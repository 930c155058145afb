/*
 * Creates the WeChat and QQ SDK clients in init and hands out the WeChat API and a single QQ login
 * listener. The WeChat handle is a lateinit field, so getWxApi throws if it is called before init.
 * The listener is built along with the service and reports every QQ result to the login service:
 * the response object on completion, and nothing on cancel or error, with errors logged first.
 */
package com.privalio.qingteng.service.tencent

import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.QQ_APP_ID
import com.privalio.qingteng.WX_APP_ID
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.service.login.ILoginService
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

private const val TAG = "LoginService"

@Route(path = "/service/tencent")
class TencentServiceService : ITencentService {


	private val qqLoginListener: IUiListener = QQLoginListener()

	private lateinit var iwxapi: IWXAPI
	private lateinit var tencent: Tencent

	override fun getWxApi(): IWXAPI {
		return iwxapi
	}

	override fun getQQLoginListener(): IUiListener {
		return qqLoginListener
	}

	override fun init(context: Context?) {
		iwxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true)
		iwxapi.registerApp(WX_APP_ID)
		tencent = Tencent.createInstance(QQ_APP_ID, context)
	}

	/** Forwards QQ login results to the login service; cancel and error pass no response. */
	private inner class QQLoginListener : IUiListener {
		/**
		 * This is read when the listener is constructed, which happens when the service itself is
		 * created, so AppService.loginService must be available by then.
		 */
		val loginService: ILoginService = AppService.loginService

		override fun onComplete(obj: Any) {
			loginService.handQQResp(obj)
		}

		override fun onCancel() {
			loginService.handQQResp()
		}

		override fun onError(uiError: UiError) {
			Log.e(TAG, "error code: ${uiError.errorCode}, error message: ${uiError.errorMessage}" +
					",  error detail; ${uiError.errorDetail}")
			loginService.handQQResp()
		}
	}
}
