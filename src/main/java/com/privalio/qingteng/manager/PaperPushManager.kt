/*
 * Tracks the currently resumed activity through application lifecycle callbacks and routes each
 * incoming push from that. A push with a non-empty msg becomes a system notification when no
 * activity is resumed. Otherwise it becomes a NormalDialog over the resumed activity. The
 * callbacks must be registered on the Application before handlePushData is used, or the app always
 * counts as being in the background.
 */
package com.privalio.qingteng.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.PushData
import com.privalio.qingteng.view.NormalDialog

class PaperPushManager {

    /**
     * Set on resume and cleared on pause, so it is null whenever no activity is in the resumed
     * state.
     */
    private var mCurrentActivity: Activity? = null

    private val mActLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            // Clearing on pause means that, between one activity pausing and the next resuming, a
            // push is treated as a background push.
            mCurrentActivity = null
        }

        override fun onActivityResumed(activity: Activity) {
            mCurrentActivity = activity
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }
    }


    fun handlePushData(data: PushData) {
        // Pushes with an empty message are dropped on both the notification path and the dialog
        // path.
        if (data.msg.isEmpty()) {
            return
        }

        if (isAppInBackground()) { //在后台，发通知
            NotificationHelper.sendNotification(data)
        } else {//在前台，弹Dialog
            // This branch runs only when mCurrentActivity was non-null at the isAppInBackground
            // check.
            showDialog(data, mCurrentActivity!!)
        }
    }


    private fun showDialog(data: PushData, activity: Activity) {
        val title = data.title ?: "新消息"
        val link = data.data ?: ""
        val msg = data.msg
        Log.i("PaperIntentService", "showDialog,link=$link")

        val builder = NormalDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
        // Type 1 offers a jump to the link, matching the broadcast target that NotificationHelper
        // uses for the same type; other types only show the message.
        if (data.type == 1) {
            builder.setNegativeButton("知道了") { d, which -> d.dismiss() }
                .setPositiveButton("去查看") { d, which ->
                    d.dismiss()
                    JumpManager.jump(link)
                }
        } else {
            // just show dialog , no jump to
            builder.setPositiveButton("知道了") { d, which -> d.dismiss() }
        }
        builder.show()
    }


    fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(mActLifecycleCallbacks)
    }

    fun unregisterActivityLifecycleCallbacks(application: Application) {
        application.unregisterActivityLifecycleCallbacks(mActLifecycleCallbacks)
    }


    /**
     * 应用在后台返回true，在前台返回false
     */
    private fun isAppInBackground(): Boolean {
        // Foreground is judged solely by whether an activity is currently resumed.
        return mCurrentActivity == null
    }
}
