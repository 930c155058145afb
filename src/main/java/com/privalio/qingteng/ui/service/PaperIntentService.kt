/*
 * Handles push SDK callbacks. A passthrough message's payload is decoded to text and forwarded as
 * the "pushData" extra to a service in this app that is matched by action. The client ID and
 * notification arrival and click callbacks are only logged. The online state, command result and
 * service pid callbacks do nothing.
 */
package com.privalio.qingteng.ui.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class PaperIntentService : GTIntentService() {
    companion object {
        const val TAG = "PaperIntentService"
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        Log.i(TAG, "taskId=" + msg.taskId)
        // A null payload forwards nothing. Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        msg.payload?.let {
            val result = String(it)
            Log.i(TAG, "result=$result")
            // 把透传数据转交给推送处理服务
            val intent = Intent("com.privalio.qingteng.manager.push.service.action")
            // Limiting the implicit intent to this package is needed because Android 5.0 and later
            // reject startService with an implicit intent.
            intent.setPackage(packageName)
            intent.putExtra("pushData", result)
            context.startService(intent)
        }
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {

    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {

    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        Log.i(TAG, "taskId=" + msg.taskId + ", content=" + msg.content)
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        Log.i(TAG, "MessageClicked")
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {

    }
}
