/*
 * Routable provider contract that exposes a WeChat API handle and a QQ login result listener.
 */
package com.privalio.qingteng.service.tencent

import com.alibaba.android.arouter.facade.template.IProvider
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener

interface ITencentService: IProvider {
	fun getWxApi(): IWXAPI
	fun getQQLoginListener(): IUiListener
}
