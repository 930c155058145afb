package com.privalio.qingteng.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.privalio.qingteng.Constant
import com.privalio.qingteng.jump.JumpManager

/**
 * Receives the tap on a link push's notification (NotificationHelper.ACTION_PUSH) and opens the
 * link it carries.
 */
class PaperPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != NotificationHelper.ACTION_PUSH) {
            return
        }
        JumpManager.jump(intent.getStringExtra(Constant.EXTRA_INTENT_PUSH_LINK))
    }
}
