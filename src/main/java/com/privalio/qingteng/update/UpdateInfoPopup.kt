/*
 * Shows a dialog about a new version. setUpdateInfo fills in the title, version and description
 * and decides whether the dialog can be put off. The update button chooses between install and
 * download by asking UpdateApkViewModel whether a verified APK is already on disk, then leaves the
 * work to the callback. setUpdateInfo must run first; before that, a tap on the update button is
 * ignored.
 */
package com.privalio.qingteng.update

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.UpdateInfoBean

/**
 * Tells the user about a new version. "Update" asks the callback to install the APK when it is
 * already downloaded, or to download it otherwise. A forced update (forceUpdate 1) offers no
 * "later" and stays open.
 */
class UpdateInfoPopup(activity: Activity, private val mCallback: UpdatePopupCallback) : Dialog(activity) {

    interface UpdatePopupCallback {
        fun onNeedDownloadUpdate(bean: UpdateInfoBean)
        fun onNeedInstallUpdate(bean: UpdateInfoBean)
    }

    /**
     * Null until setUpdateInfo runs; onUpdateClick returns while it is null.
     */
    private var mUpdateInfo: UpdateInfoBean? = null

    private val mTitle: TextView
    private val mVersion: TextView
    private val mDesc: TextView
    private val mLater: TextView

    /**
     * requestWindowFeature has to come before setContentView, and the views can only be found
     * after setContentView; the !! asserts that the layout has each view.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update_info)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mTitle = findViewById(R.id.tv_update_title)!!
        mVersion = findViewById(R.id.tv_update_version)!!
        mDesc = findViewById(R.id.tv_update_desc)!!
        mLater = findViewById(R.id.tv_update_later)!!
        mLater.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update_now)!!.setOnClickListener { onUpdateClick() }
    }

    fun setUpdateInfo(bean: UpdateInfoBean) {
        mUpdateInfo = bean
        // A null or empty title shows the default string instead.
        mTitle.text = if (bean.updateTitle.isNullOrEmpty()) context.getString(R.string.update_title_default) else bean.updateTitle
        if (bean.newVersion.isNullOrEmpty()) {
            mVersion.visibility = View.GONE
        } else {
            mVersion.visibility = View.VISIBLE
            // The version is shown only when present; otherwise its view is hidden and takes no
            // space.
            mVersion.text = context.getString(R.string.update_version_format, bean.newVersion)
        }
        mDesc.text = bean.updateDesc ?: ""
        val forced = bean.isForceUpdate()
        mLater.visibility = if (forced) View.GONE else View.VISIBLE
        // A forced update hides "later" and also stops the back key or an outside tap from closing
        // the dialog.
        setCancelable(!forced)
    }

    private fun onUpdateClick() {
        val bean = mUpdateInfo ?: return
        // The choice is made at tap time, so an APK that finished downloading after the dialog
        // opened is installed rather than downloaded again.
        if (UpdateApkViewModel.getDownloadedApk(context, bean) != null) {
            mCallback.onNeedInstallUpdate(bean)
        } else {
            mCallback.onNeedDownloadUpdate(bean)
        }
        // A forced dialog stays open after the tap, so the user can tap again if the download
        // fails.
        if (!bean.isForceUpdate()) {
            dismiss()
        }
    }
}
