/*
 * Shows a downloaded document for one order and offers ways to share it. initData reads orderId
 * and requests the download either at once or from onPermissionsAllowed. The view model's load
 * status then toggles the spinner and retry layout. Each path posted to mFilePath is opened in an
 * embedded TbsReaderView, or through QbSdk after a delay, and reveals the share bar. Share entries
 * are built on demand from the view model's current file data.
 */
package com.privalio.qingteng.ui.document

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.share.ShareUtil
import com.privalio.qingteng.share.model.ShareInfoBean
import com.privalio.qingteng.ui.base.BaseVMPermissionActivity
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsReaderView
import com.tencent.smtt.sdk.ValueCallback

import java.io.File

import kotlinx.android.synthetic.main.activity_document_preview.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 文档预览页面，Intent 参数 orderId
 */
@Route(path = "/jump/document")
class DocumentPreviewActivity : BaseVMPermissionActivity<DocumentPreviewViewModel>() {

    private val mViewModel: DocumentPreviewViewModel by viewModel()
    /**
     * Created in initView and added to view_file_reader; openFile dereferences it with !!, so
     * initView has to run before a file path is delivered.
     */
    private var tbsReaderView: TbsReaderView? = null

    /**
     * Set only in initData; every download request throws if it is still null, and the email share
     * entry embeds it.
     */
    private var mOrderId: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_document_preview
    }

    override fun initView() {
        setToolbarTitle(R.string.document_preview)
        tbsReaderView = TbsReaderView(this) { _, _, _ -> }

        btn_down.setOnClickListener {
            showShareDialog()
        }
        error_layout.setOnClickListener {
            // Tapping the error layout retries the same download request for the current order.
            mViewModel.requestDownloadUrl(mOrderId ?: throw NullPointerException())
        }
        view_file_reader.addView(
            tbsReaderView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
    }

    private fun openFileReader(context: Context, pathName: String) {
        // The options map passed below is empty, and the version returned by getMiniQBVersion is
        // discarded.
        QbSdk.forceSysWebView(); //强制使用系统webview
        val bsReaderParam: HashMap<String, String> = HashMap()
        QbSdk.getMiniQBVersion(context)
        val openStatus =
            QbSdk.openFileReader(context, pathName, bsReaderParam, ValueCallback<String> {})
        // The tip is shown whatever openFileReader returns; only a status of -1 adds the failure
        // toast.
        tv_tip.changeVisible(true)
        if (openStatus == -1) {
            //文件打开异常
            Toast.makeText(this, R.string.doc_fail_tip, Toast.LENGTH_LONG).show()
        }
    }

    override fun initData() {
        // A missing orderId closes the page and returns before any request is made.
        mOrderId = intent.getStringExtra("orderId") ?: let {
            finish()
            return
        }
        // When requestPermissions() is false, no request starts here; onPermissionsAllowed sends
        // it once permission is granted.
        if (requestPermissions()) {
            mViewModel.requestDownloadUrl(mOrderId ?: throw NullPointerException())
        }
    }

    override fun onPermissionsAllowed(intent: Intent) {
        mViewModel.requestDownloadUrl(mOrderId ?: throw NullPointerException())
    }

    private fun openFile(filePath: String) {
        // A path that no longer exists on disk shows a toast and closes the page instead of
        // opening an empty reader.
        if (!File(filePath).exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        // The reader is given the external storage root as its temp directory.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().path)
        // preOpen gets only the extension, e.g. "/a/b/report.pdf" becomes "report.pdf" and then
        // "pdf".
        if (tbsReaderView!!.preOpen(parseFormat(parseName(filePath)), false)) {
            tbsReaderView?.openFile(bundle)
        } else {
            // 预打开失败时延迟后改用 QbSdk 打开
            Handler().postDelayed({
                // On the delayed path, the reader view is asked to open the bundle again, and
                // QbSdk opens the same file as well.
                tbsReaderView?.openFile(bundle)
                openFileReader(this@DocumentPreviewActivity, filePath)
            }, 1000)
        }
    }

    private fun parseName(url: String): String {
        var fileName: String? = null
        try {
            // lastIndexOf returns -1 when there is no slash, so a bare name is kept whole; a path
            // ending in "/" yields an empty name.
            fileName = url.substring(url.lastIndexOf("/") + 1)
        } finally {
            if (TextUtils.isEmpty(fileName)) {
                // An empty name is replaced by the current time in milliseconds, so the result is
                // never empty.
                fileName = System.currentTimeMillis().toString() + ""
            }
        }
        return fileName ?: throw NullPointerException()
    }

    private fun parseFormat(fileName: String?): String? {
        // Without a dot, lastIndexOf gives -1 and the whole name is returned; "archive" stays
        // "archive".
        return fileName?.substring(fileName.lastIndexOf(".") + 1)
    }

    override fun startObserve() {
        mViewModel.mLoadStatus.observe(this, Observer {
            when (it) {
                // DEFAULT is treated like LOADING, so the spinner shows before the first request
                // finishes.
                SimpleLoadStatus.DEFAULT, SimpleLoadStatus.LOADING -> {
                    pb_loading.visibility = View.VISIBLE
                    error_layout.visibility = View.GONE
                }
                SimpleLoadStatus.ERROR -> {
                    pb_loading.visibility = View.GONE
                    error_layout.visibility = View.VISIBLE
                }
                else -> {
                    // Any other status, such as success, hides both the spinner and the error
                    // layout.
                    pb_loading.visibility = View.GONE
                    error_layout.visibility = View.GONE
                }
            }
        })
        mViewModel.mFilePath.observe(this, Observer {
            openFile(it)
            // The share bar stays hidden until a file has actually been delivered.
            rl_down.changeVisible(true)
            invalidateOptionsMenu()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reader is stopped after super.onDestroy() so it releases the opened file.
        tbsReaderView?.onStop()
    }

    /**
     * 分享
     */
    private fun showShareDialog() {
        ShareUtil.socialShare(this, createShareInfoBeanList(), null)
    }

    private fun createShareInfoBeanList(): ArrayList<ShareInfoBean> {
        // The icon is picked from the local path's extension, while the link and title come from
        // the server's file data.
        val picUrl = getPicByUrl(mViewModel.mFilePath.value)
        val url = mViewModel.getFileData()?.fileUrl
        val title = mViewModel.getFileData()?.fileName
        // enChannels and shareNames are paired by index, so both arrays must keep the same length
        // and order.
        val enChannels =
            arrayOf("wechat", "qq", "email", "file_download")
        val shareNames =
            arrayOf("微信", "QQ好友", "发送邮箱", "下载文档")
        val list = ArrayList<ShareInfoBean>()
        for (i in enChannels.indices) {
            val bean = ShareInfoBean()
            val enChannel = enChannels[i]
            bean.iconTitle = shareNames[i]
            bean.title = "来自青藤论文查重的文档"
            bean.url = url
            bean.content = title
            bean.shareto = enChannel
            bean.picUrl = picUrl
            bean.filePath = mViewModel.getFileData()?.filePath
            list.add(bean)
            // The bean is already in the list, so changing it here still changes the shared entry;
            // WeChat sends the file itself, titled with its name.
            if ("wechat" == enChannel) {
                bean.type = "file"
                bean.title = title
            }
            if ("email" == enChannel) {
                // The email entry carries the order id and the view model's type joined by "###".
                bean.extraInfo = mOrderId + "###" + mViewModel.type;
            }
        }
        return list
    }

    private fun getPicByUrl(url: String?): String {
        return when {
            url == null -> {
                return ""
            }
            // Checking ".doc" also matches ".docx", and it runs before ".pdf", so a path with both
            // gets the Word icon.
            url.contains(".doc") || url.contains(".docx") -> {
                "https://cdn.docs.example/app/img/pic_word.png"
            }
            url.contains(".pdf") -> {
                "https://cdn.docs.example/app/img/pic_pdf.png"
            }
            url.contains(".txt") -> {
                "https://cdn.docs.example/app/img/pic_txt.png"
            }
            else -> {
                return ""
            }
        }
    }
}
