/*
 * Shows an AlertDialog listing the beans' iconTitles. When one is picked, it builds the sharer for
 * that bean's shareto through ShareBase.createShareInstance and starts it. Each share gets its own
 * ShareProgressManager, fed by the caller's handler or by one that ignores every event. If shareto
 * yields no sharer, a toast is shown instead.
 */
package com.privalio.qingteng.share

import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.privalio.qingteng.R
import com.privalio.qingteng.share.model.ShareInfoBean

/**
 * Offers the user the share channels of a list of beans (each bean's iconTitle names its channel,
 * its shareto picks the sharer) and runs the chosen one.
 */
object ShareUtil {

    /**
     * Stands in when the caller passes no handler, and all five callbacks do nothing.
     */
    private val NO_PROGRESS_HANDLER = object : ShareProgressManager.ShareProgressHandler {
        override fun onPrepareData(event: ShareProgressManager.ProgressEvent) {}
        override fun onShareSend(event: ShareProgressManager.ProgressEvent) {}
        override fun onReceiveResult(event: ShareProgressManager.ProgressEvent) {}
        override fun onShareCancel(event: ShareProgressManager.ProgressEvent) {}
        override fun onShareError(event: ShareProgressManager.ProgressEvent) {}
    }

    /**
     * Shows the channel list; progressHandler, when given, hears how the chosen share goes.
     */
    fun socialShare(
        activity: Activity,
        shareList: ArrayList<ShareInfoBean>,
        progressHandler: ShareProgressManager.ShareProgressHandler?
    ) {
        // No dialog is shown for an empty list or for an activity that is finishing.
        if (shareList.isEmpty() || activity.isFinishing) {
            return
        }
        // A null iconTitle becomes an empty row, so titles keeps one entry per bean and which
        // indexes shareList directly. For example, picking the third row shares shareList[2].
        val titles = shareList.map { it.iconTitle ?: "" }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.share_dialog_title)
            .setItems(titles) { dialog, which ->
                dialog.dismiss()
                share(activity, shareList[which], progressHandler)
            }
            .setNegativeButton(R.string.share_dialog_cancel, null)
            .show()
    }

    private fun share(
        activity: Activity,
        bean: ShareInfoBean,
        progressHandler: ShareProgressManager.ShareProgressHandler?
    ) {
        val progressManager = ShareProgressManager(progressHandler ?: NO_PROGRESS_HANDLER)
        val sharer = ShareBase.createShareInstance(activity, bean, bean.shareto, progressManager)
        if (sharer == null) {
            Toast.makeText(activity, R.string.share_not_supported, Toast.LENGTH_SHORT).show()
            return
        }
        sharer.shareTo()
    }
}
