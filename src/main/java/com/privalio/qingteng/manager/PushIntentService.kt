/*
 * Reads the "pushData" JSON extra, parses it into PushData with Gson and hands it to
 * PaperApplication as a Message with what set to 0. Any parse failure or exception is logged and
 * the push is dropped.
 */
package com.privalio.qingteng.manager

import android.app.IntentService
import android.content.Intent
import android.os.Message
import android.util.Log

import com.google.gson.Gson
import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.model.PushData

/**
 * 接收设备本应用的推送消息 接收子线程
 */
class PushIntentService : IntentService("PushIntentService") {


    override fun onHandleIntent(intent: Intent?) {
        try {
            val data = intent?.getStringExtra("pushData")
            Log.i("PushIntentService", "data=" + data)
            // With a missing extra, Gson returns null for the null string, so the next line throws
            // and the catch below handles it.
            val pushData = Gson().fromJson<PushData>(data, PushData::class.java)
            Log.i("PaperIntentService", "onReceiveMessageData,pushData=" + pushData.data)

            // onHandleIntent runs on the service's worker thread, so the result goes to PaperApplication as a
            // Message.
            val message = Message().apply {
                what = 0
                obj = pushData
            }
            PaperApplication.sendMessage(message)
        } catch (e: Exception) {
            Log.e("PaperIntentService", e.message, e)
        }

    }
}
