/*
 * Settings screen, reached by the "/jump/setting" route, offering feedback, a cache-clear notice,
 * update checking and logout. A click on the update row calls into SettingsViewModel. Its load
 * status shows or hides a loading dialog, and its upgrade data and messages become an update
 * dialog or a toast. The logout row shows only while logged in and hides when the login service
 * reports that logout has finished. Confirming logout calls the login service, removes web cookies
 * and clears params, then finishes with RESULT_OK.
 */
package com.privalio.qingteng.ui.settings

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.R
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.common.ParamUtils
import com.privalio.qingteng.common.showUpdateDialog
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.login.ProtocolViewHelper
import com.privalio.qingteng.ui.web.WebViewManager
import com.privalio.qingteng.util.ToastUtils
import com.privalio.qingteng.view.LoadingDialog
import com.privalio.qingteng.view.NormalDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/setting")
class SettingsActivity : BaseVMActivity<SettingsViewModel>() {

    /**
     * Resolved lazily through Koin on first access, so checkForUpdates and startObserve share this
     * one instance.
     */
    private val mViewModel: SettingsViewModel by viewModel()
    private var mLoadingDialog: LoadingDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_settings
    }

    override fun initData() {

    }

    override fun initView() {
        setToolbarTitle(R.string.title_settings)
        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            goToFeedback()
        }
        findViewById<TextView>(R.id.tv_clear_cache).setOnClickListener {
            clearCache()
        }
        findViewById<TextView>(R.id.tv_check_for_updates).setOnClickListener {
            checkForUpdates()
        }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            showLogoutDialog()
        }
        // Visibility is set from the login state when the view is created. After that, only the
        // logout-finished event changes it, so here the row is hidden but never shown again.
        findViewById<TextView>(R.id.tv_logout).changeVisible(AppService.loginService.isLogin())
        AppService.loginService.logoutFinishLiveData.observe(this, Observer {
            findViewById<TextView>(R.id.tv_logout).changeVisible(false)
        })
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.contact_version_text, "1.3.0")
        ProtocolViewHelper.showViewProtocol(findViewById(R.id.tv_user_protocol))
    }

    /**
     * 去反馈
     */
    private fun goToFeedback() {
        ARouter.getInstance().build("/jump/feedback").navigation()
    }

    /**
     * 清除缓存（仅延时提示已清理）
     */
    private fun clearCache() {
        // Posted through the row view, so the toast runs on the main thread 1000 ms after the
        // click.
        findViewById<TextView>(R.id.tv_clear_cache).postDelayed({
            ToastUtils.toast("已清理")
        }, 1000)
    }

    /**
     * 检查升级
     */
    private fun checkForUpdates() {
        // Assigned only here; a status replayed to a recreated screen before any check finds none.
        // Each check creates a new dialog.
        mLoadingDialog = LoadingDialog(this).apply {
            setText(R.string.update_checking)
        }
        // The ViewModel posts LOADING first, which shows the dialog assigned just above. It then
        // posts COMPLETE or ERROR, which dismisses it.
        mViewModel.checkForUpdates()
    }

    /**
     * 退出登录
     */
    private fun showLogoutDialog() {
        NormalDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_tip)
                .setPositiveButton(R.string.exit) { dialog, _ ->
                    logout()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The result is set before finish() so the caller receives RESULT_OK once this screen closes.
     */
    private fun logout() {
        AppService.loginService.loginOut()
        WebViewManager.removeCookie()
        ParamUtils.clearParams()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun startObserve() {
        // Fires only when a check returns a non-empty newVersion.
        mViewModel.mUpgradeData.observe(this, Observer { updateInfoBean ->
            showUpdateDialog(this, updateInfoBean)
        })
        // Any status other than LOADING dismisses the dialog.
        mViewModel.mLoadStatus.observe(this, Observer { status ->
            when (status) {
                SimpleLoadStatus.LOADING -> {
                    mLoadingDialog?.show()
                }
                else -> {
                    mLoadingDialog?.dismiss()
                }
            }
        })
        mViewModel.mMsg.observe(this, Observer { msg ->
            if (!msg.isNullOrEmpty())
                ToastUtils.toast(msg)
        })
    }


}
