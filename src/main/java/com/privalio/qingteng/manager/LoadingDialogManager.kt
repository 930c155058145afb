/*
 * Lazily creates a single LoadingDialog on the first show call and reuses it afterwards, so
 * contexts passed to later calls are ignored; dismiss does nothing before the first show.
 */
package com.privalio.qingteng.manager

import android.content.Context

import com.privalio.qingteng.view.LoadingDialog

class LoadingDialogManager {

    private var mLoadingDialog: LoadingDialog? = null

    fun show(context: Context, msg: String) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(context)
        }
        mLoadingDialog!!.show(msg)
    }

    fun show(context: Context, resId: Int) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(context)
        }
        mLoadingDialog!!.show(resId)
    }

    fun dismiss() {
        mLoadingDialog?.dismiss()
    }
}
