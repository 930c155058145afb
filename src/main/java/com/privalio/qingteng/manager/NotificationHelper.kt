/*
 * Registers the app's notification channel and posts push notifications. createNotificationChannel
 * has to run on API 26 and above before anything posted to CHANNEL_ID is shown there.
 * sendNotification picks a target from the push type and wraps it in a PendingIntent. It then
 * posts under one fixed id, so each new push replaces the notification already showing.
 */
package com.privalio.qingteng.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.R
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.model.PushData
import com.privalio.qingteng.activity.MainActivity

object NotificationHelper {

    /**
     * The same channel id is used to create the channel and to build every notification, so the
     * two must stay equal.
     */
    private const val CHANNEL_ID = "10000"

    /**
     * Every notification uses this one id, so at most one push notification from this helper is
     * visible at a time.
     */
    private const val NOTIFICATION_ID = 100

    /**
     * The action set on the broadcast intent for type-1 pushes.
     */
    const val ACTION_PUSH = "com.privalio.qingteng.notification.PushClick"


    /**
     * 在API26及以上版本，需要为应用创建NotificationChannel
     */
    fun createNotificationChannel(context: Context) {
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            // 创建NotificationChannel
            val name = getStringK(R.string.channel_name)
            val desc = getStringK(R.string.channel_description)
            val channel = NotificationChannel(
                CHANNEL_ID,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = desc
            }

            // 注册NotificationChannel
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    /**
     * 发送通知
     */
    fun sendNotification(pushData: PushData) {
        // A push without a title falls back to the default title resource.
        val title = pushData.title ?: getStringK(R.string.notification_default_title)
        // A missing data field becomes an empty link, which is still logged and put into the
        // broadcast extra.
        val link = pushData.data ?: ""
        val msg = pushData.msg
        Log.i("PaperIntentService", "sendNotification,link=$link")

        // Type 1 goes through a broadcast to PaperPushReceiver carrying the link; every other type
        // reopens MainActivity in a fresh task.
        val intent = if (pushData.type != 1) {
            Intent(PaperApplication.CONTEXT, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        } else {
            Intent(PaperApplication.CONTEXT, PaperPushReceiver::class.java).apply {
                action = ACTION_PUSH
                putExtra("EXTRA_INTENT_PUSH_LINK", link)
            }
        }

        //        PendingIntent.getService()	            Intent执行后开启服务
        //        PendingIntent.getActivity()	            开启Activity
        //        PendingIntent.getBroadcast()	        发送广播
        val pendingIntent = if (pushData.type != 1) {
            // Request code 0 is shared by both branches. FLAG_IMMUTABLE is given because newer
            // Android versions require an explicit mutability flag.
            PendingIntent.getActivity(PaperApplication.CONTEXT, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            // The notification id is shared, so the newest push's link replaces the one held.
            PendingIntent.getBroadcast(PaperApplication.CONTEXT, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // NotificationCompat uses the channel id only on API 26 and above, where the channel must
        // already exist.
        val notification = NotificationCompat.Builder(PaperApplication.CONTEXT, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            // 点击后自动消失
            .setAutoCancel(true)
            .build()

        // notify with an id that is already showing updates that notification rather than adding a
        // second one.
        with(NotificationManagerCompat.from(PaperApplication.CONTEXT)) {
            // notificationId is a unique int for each notification that you must define
            notify(NOTIFICATION_ID, notification)
        }
    }

}
