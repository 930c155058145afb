/*
 * Wraps the GeTui PushManager singleton. initPush starts the SDK with the app's push and intent
 * services, and bindPushAlias ties this device to a user id string.
 */
package com.privalio.qingteng.push

import android.content.Context
import com.igexin.sdk.PushManager
import com.privalio.qingteng.ui.service.PaperIntentService
import com.privalio.qingteng.ui.service.PaperPushService

fun initPush(context: Context) {
    PushManager.getInstance().initialize(context, PaperPushService::class.java)
    PushManager.getInstance().registerPushIntentService(context, PaperIntentService::class.java)
}

fun bindPushAlias(context: Context, uid: String) {
    PushManager.getInstance().bindAlias(context, uid)
}
