/*
 * Takes a paper file, lets the user fill in its title and author, and submits it as an order
 * through PaperUploadViewModel. A file arrives either as an EXTRA_URI in the launching intent or
 * as a FILE_PATH returned from the file list screen; both become an InputStream plus a file name
 * for the ViewModel's saveFile. Reading a shared URI first needs storage permissions on Android M
 * and above, so when they are missing the request is made and onRequestPermissionsResult retries
 * saveFile(intent). The ViewModel's LiveData streams then drive the screen: loading and toasts,
 * the select-file versus file-content panels, the parsed title, author and word count, and routing
 * to the payment or reduce screens.
 */
package com.privalio.qingteng.ui.paper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.Constant
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.common.showToastK
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.ext.hideKeyboard
import com.privalio.qingteng.ext.toast
import com.privalio.qingteng.manager.LoadingDialogManager
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.filelist.PaperFileListActivity
import com.privalio.qingteng.ui.filelist.cursors.FileScannerTask
import com.privalio.qingteng.ui.pay.PayActivity
import com.privalio.qingteng.ui.pay.PaySuccessActivity
import com.privalio.qingteng.ui.reduce.ReduceActivity
import com.privalio.qingteng.ui.textcheck.TextCheckActivity

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URLDecoder

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Used both when requesting permissions in saveFile and when matching the result in
 * onRequestPermissionsResult, so the two stay tied to this one value.
 */
private const val REQUEST_CODE_PERMISSION_STORAGE = 43

@Route(path = "/jump/check")
class PaperCheckActivity : BaseVMActivity<PaperUploadViewModel>() {
    private val mViewModel by viewModel<PaperUploadViewModel>()
    override fun getLayoutResId(): Int = R.layout.activity_paper_upload
    private val mLoadingDialogManager = LoadingDialogManager()
    /**
     * Read from the "goodsId" extra and passed to the ViewModel as an empty string when the extra
     * is absent.
     */
    private var mGoodsId: String? = null
    private var mSource:String = ""
    /**
     * Defaults to "0"; any other value makes the payment screens open with FROM_REDUCE instead of
     * FROM_CHECK.
     */
    private var mType:String = ""

    override fun initView() {
        setToolbarTitle(R.string.title_paper_upload)
        findViewById<ConstraintLayout>(R.id.layout_root).setOnClickListener {
            hideKeyboard()
        }
        findViewById<TextView>(R.id.tv_upload_file_select).setOnClickListener {
            UmLog.onEvent("upload_page_file_click", LinkedHashMap<String, String>())
            performFileSearch()
        }
        findViewById<TextView>(R.id.tv_check_content).setOnClickListener {
            UmLog.onEvent("upload_page_text_click", LinkedHashMap<String, String>())
            TextCheckActivity.startPageForResult(this,intent)
        }
        // A null loginService counts as not logged in, so the login route opens instead of
        // submitting.
        findViewById<TextView>(R.id.tv_upload_file_check).setOnClickListener {
            if(AppService.loginService?.isLogin() == true){
                submitOrder()
            }else{
                ARouter.getInstance().build("/jump/login").navigation()
            }

        }

        // Returns the ViewModel to its select-file state and clears both fields, so metadata from
        // the removed file does not carry over to the next one.
        findViewById<TextView>(R.id.iv_delete_file).setOnClickListener {
            mViewModel.showSelectFileState()
            findViewById<EditText>(R.id.et_author).setText("")
            findViewById<EditText>(R.id.et_title).setText("")
        }
        findViewById<TextView>(R.id.tv_recommend).setOnClickListener {
            ARouter.getInstance().build("/jump/guide").navigation()
        }
        // The completion listener is empty, so nothing on this screen waits for or reacts to the
        // scan.
        FileScannerTask.scanFile(
            FileScannerTask.getPath(""),
            MediaScannerConnection.OnScanCompletedListener { path, uri -> })
    }


    override fun initData() {
        mGoodsId = intent.getStringExtra("goodsId")
        val goodsTitle = intent.getStringExtra("goodsTitle")
        val tips = intent.getStringExtra("tips")
        findViewById<TextView>(R.id.tv_tip).setText(goodsTitle)
        // The default rule text is replaced only when the "tips" extra is non-empty.
        if(!TextUtils.isEmpty(tips)){
            findViewById<TextView>(R.id.tv_zhiwang_rule).setText(tips)
        }

        mViewModel.setGoodsId(mGoodsId?:"")
        // Runs on every launch and may prompt for storage permissions even when the intent carries
        // no EXTRA_URI.
        saveFile(intent)
        mSource = intent.getStringExtra("source")?: ""
        val params = LinkedHashMap<String,String>()
        params.put("source",mSource)
        mType = intent.getStringExtra("type")?:"0"
        UmLog.onEvent("upload_page_document_show",params)
    }

    override fun startObserve() {
        // With a null loginService the safe call skips this observer entirely; otherwise a
        // finished login with isLogin true starts upLoadFile.
        AppService.loginService?.loginFinishLiveData?.observe(this, Observer {
            if(it?.isLogin == true){
                mViewModel.upLoadFile()
            }
        })
        // Each emission either shows the loading dialog, using loadingMsg or the default loading
        // string, or dismisses it, then re-applies panel visibility and toasts any non-empty
        // showMsg.
        mViewModel.uiState.observe(this, Observer {
            if (it.showLoading) {
                mLoadingDialogManager.show(
                    this@PaperCheckActivity,
                    it.loadingMsg ?: getStringK(R.string.loading)
                )
            } else {
                mLoadingDialogManager.dismiss()
            }
            showOrHideSelectFileView(it.showUploadFileContent)
            if (!TextUtils.isEmpty(it.showMsg)) {
                toast(it.showMsg?:"")
            }
        })
        mViewModel.uploadFileLiveData.observe(this, Observer {
            val params = LinkedHashMap<String,String>()
            // The "from" value defaults to "inside" when the launching intent has no
            // INTENT_CHECK_FROM extra.
            params.put("from",intent.getStringExtra("INTENT_CHECK_FROM") ?:"inside")
            params.put("type","file")
            UmLog.onEvent("paper_upload",params)
            val title = it.title?:""
            val author = it.author?:""
            // Parsed title and author overwrite the fields only when non-empty, so text already
            // typed is kept when the file yields nothing.
            if(!TextUtils.isEmpty(title)){
                findViewById<EditText>(R.id.et_title).setText(title)
            }
            if(!TextUtils.isEmpty(author)){
                findViewById<EditText>(R.id.et_author).setText(author)
            }
            findViewById<TextView>(R.id.tv_upload_file_word_num).text =
                String.format(getString(R.string.file_content_num), it.wordCount)
            findViewById<RelativeLayout>(R.id.rl_file_upload_area).visibility = View.GONE
        })
        mViewModel.checkFileLiveData.observe(this, Observer {
            // A null pay is treated as unpaid and goes to PayActivity for a result; only an
            // already-paid order jumps to PaySuccessActivity and closes this screen.
            if(it.pay == true){
                PaySuccessActivity.startPage(it, if(mType != "0") PayActivity.FROM_REDUCE else PayActivity.FROM_CHECK,false)
                finish()
            }else{
                PayActivity.startPageForResult(this,it,if(mType != "0") PayActivity.FROM_REDUCE else PayActivity.FROM_CHECK)
            }
        })
        mViewModel.mFilterFileName.observe(this, androidx.lifecycle.Observer {
            findViewById<TextView>(R.id.tv_upload_file_name).text = it
        })
        mViewModel.reduceFileLiveData.observe(this, Observer {
            ReduceActivity.startPageForResult(this,it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, including a cancelled file pick.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A successful result for request code 1000 closes this screen.
                1000 -> {
                    finish()
                }
                Constant.REQUEST_FILE_CODE -> {
                    // A missing FILE_PATH becomes an empty string, which is still passed on to be
                    // opened.
                    val filePath = data?.getStringExtra("FILE_PATH") ?: ""
                    saveFileFromFileChosen(filePath)
                }
            }
        }
    }

    /**
     * Opens the stream here and hands it to the ViewModel. The name is everything after the last
     * slash, e.g. "/sdcard/docs/a.doc" gives "a.doc"; with no slash lastIndexOf returns -1,
     * nameStart is 0 and the whole path is the name. An empty or missing path makes
     * FileInputStream throw.
     */
    private fun saveFileFromFileChosen(filePath: String) {
        val inputStream = FileInputStream(File(filePath))
        val nameStart = filePath.lastIndexOf("/") + 1
        val fileName = filePath.substring(nameStart)
        saveFile(inputStream,fileName)
    }


    /**
     * 请求 READ_EXTERNAL_STORAGE权限回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_PERMISSION_STORAGE -> {
                // granted stays true only if no entry is denied; an empty grantResults array also
                // leaves it true, so saveFile(intent) runs again and repeats its own permission
                // check.
                var granted = true
                for (i in grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        granted = false
                        break
                    }
                }
                if (granted) {
                    saveFile(intent)
                } else {
                    showToastK("需要开启权限才能使用")
                }
            }

        }
    }

    /**
     * 获取分享过来的文件返回的Uri，解码打开
     */
    private fun saveFile(intent: Intent) {
        var permissions: Array<String>
        // Below Android M no runtime check is made and the URI is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The loop exits on the first missing permission after requesting both at once;
                // the return defers reading the URI until the permission callback calls
                // saveFile(intent) again.
                for (str in permissions)
                    if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                        this.requestPermissions(
                            permissions,
                            REQUEST_CODE_PERMISSION_STORAGE
                        )
                        return
                    }
            }
        }
        val uri: Uri? = intent.getParcelableExtra("EXTRA_URI")
        if (uri != null) {
            Log.i("TAG", "Uri: $uri")
            /**
             * url解码
             */
            val decode = URLDecoder.decode(uri.toString())
            val parse = Uri.parse(decode)
            // Falls back to a fixed default name when the decoded URI has no last path segment.
            val fileName = parse.lastPathSegment ?: "您的论文.doc"
            // The stream may be null and is passed on unchanged to the ViewModel.
            val openInputStream = contentResolver.openInputStream(uri)
            saveFile(openInputStream,fileName)
        }
    }

    private fun saveFile(inputStream: InputStream?,fileName: String){
        mViewModel.saveFile(inputStream,fileName)
    }

    /**
     * 提交订单
     */
    private fun submitOrder(){
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val author = findViewById<EditText>(R.id.et_author).text.toString()
        // Title is checked before author, and only the first empty field is reported before
        // returning.
        if(TextUtils.isEmpty(title)){
            toast(R.string.upload_file_title)
            return
        }
        if(TextUtils.isEmpty(author)){
            toast(R.string.upload_file_author)
            return
        }
        mViewModel.submitOrder(title,author)
    }

    private fun performFileSearch() {
        PaperFileListActivity.startPageForResult(this)
    }

    /**
     * isShow 为 false 时显示选择文件区域，为 true 时显示文件内容和检测按钮
     */
    private fun showOrHideSelectFileView(isShow: Boolean?){
        // A null isShow fails both the == false and == true tests, so the upload area and the
        // content area are both hidden in that case.
        findViewById<RelativeLayout>(R.id.rl_file_upload_area).changeVisible(isShow == false, false)
        findViewById<RelativeLayout>(R.id.rl_file_upload_content).changeVisible(isShow == true)
        // The check button is enabled only while the file content panel is shown.
        findViewById<TextView>(R.id.tv_upload_file_check).isEnabled = isShow == true
        findViewById<TextView>(R.id.iv_delete_file).changeVisible(isShow == true)
        findViewById<TextView>(R.id.tv_check_content).changeVisible(isShow == false)
        findViewById<View>(R.id.v_file_content_driver).changeVisible(isShow == true)
        findViewById<TextView>(R.id.tv_upload_file_word_num).changeVisible(isShow == true)
    }
}
