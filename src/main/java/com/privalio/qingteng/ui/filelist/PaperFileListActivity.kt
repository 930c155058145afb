/*
 * Shows local files grouped by source as tabs, with one FileFragment per entry in listData inside
 * a ViewPager. initData fills listData with five entries first. It then checks storage
 * permissions, and the pager is built either immediately or from onRequestPermissionsResult once
 * both are granted. Any denial closes the screen. Callers open it through startPageForResult.
 */
package com.privalio.qingteng.ui.filelist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.PermissionChecker

import com.google.android.material.tabs.TabLayout
import com.privalio.qingteng.Constant
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.common.showToastK
import com.privalio.qingteng.model.FileListBean
import com.privalio.qingteng.ui.base.BaseActivity
import com.privalio.qingteng.view.TabLayoutHelper

import droidninja.filepicker.adapters.SectionsPagerAdapter

import kotlinx.android.synthetic.main.activity_paper_file_list.*

class PaperFileListActivity : BaseActivity() {

    companion object {
        /**
         * Callers receive this screen's result under Constant.REQUEST_FILE_CODE in their own
         * onActivityResult.
         */
        fun startPageForResult(context: Activity) {
            context.startActivityForResult(Intent(context, PaperFileListActivity::class.java), Constant.REQUEST_FILE_CODE)
        }
    }

    // The order of entries here is the tab order, and each entry's title becomes its tab label.
    private val listData = mutableListOf<FileListBean>()

    override fun initView() {
        setToolbarTitle(R.string.title_file_list)
        UmLog.onEvent("local_page_show")
        tabs.tabGravity = TabLayout.GRAVITY_FILL
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
    }

    private fun setUpViewPager() {
        val adapter = SectionsPagerAdapter(supportFragmentManager)
        listData.forEach {
            adapter.addFragment(FileFragment.newInstance(it), it.title)
        }
        // The limit equals the tab count, so with all five entries every page stays loaded after
        // creation instead of being torn down when swiped away.
        viewPager.offscreenPageLimit=listData.size
        viewPager.adapter = adapter
        tabs.setupWithViewPager(viewPager)
        // Runs after setupWithViewPager so the helper sees the final set of tabs.
        TabLayoutHelper(tabs, viewPager).setAutoAdjustTabModeEnabled(true)
    }

    private fun setData() {
        setUpViewPager()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_file_list
    }

    override fun initData() {
        listData.add(FileListBean(getString(R.string.file_select_path_all), R.drawable.file_list_icon_phone, "phone"))
        // getFileData always returns a bean, so each of these calls adds its entry.
        getFileData(getString(R.string.file_select_path_wx), R.drawable.file_list_icon_wx, "weixin")?.also { listData.add(it) }
        getFileData(getString(R.string.file_select_path_qq), R.drawable.file_list_icon_qq, "qq")?.also { listData.add(it) }
        getFileData(getString(R.string.file_select_path_doc), R.drawable.file_list_icon_doc, "m")?.also { listData.add(it) }
        getFileData(getString(R.string.file_select_path_download), R.drawable.file_list_icon_download, "download")?.also { listData.add(it) }
        // When permission is still missing, setData is deferred until the permission result
        // arrives.
        if (requestPermissions()) setData()
    }

    private fun getFileData(title: String, icon: Int, source: String): FileListBean? {
        return FileListBean(title, icon, source)
    }

    private fun requestPermissions(): Boolean {
        // Below Android M, permissions are granted at install, so the method returns true and the
        // pager is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // At the first permission that is not granted, both permissions are requested
                // together and false is returned.
                for (i in permissions.indices) {
                    if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permissions[i])) {
                        this.requestPermissions(permissions, Constant.REQUEST_CODE_PERMISSION_STORAGE)
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constant.REQUEST_CODE_PERMISSION_STORAGE) {
            // Any single denial shows a toast and finishes the activity. setData runs only when no
            // denial is found.
            for (grant in grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    showToastK("\u9700\u8981\u5f00\u542f\u6743\u9650\u624d\u80fd\u4f7f\u7528")
                    finish()
                    return
                }
            }
            setData()
        }
    }
}
