/*
 * Lists documents for the user to pick and, when one is tapped, hands its path back to the host
 * activity as a result and closes that activity. A refresh first checks storage permission; when
 * it is held, the view model loads documents using the argument bean's title and the content
 * resolver. The observer in startObserve then copies each loaded list into the adapter's backing
 * list. When permission is missing, loading resumes from onRequestPermissionsResult instead, or
 * the no-data state is shown on denial. The argument bean is stored by newInstance under
 * "FILE_PATH".
 */
package com.privalio.qingteng.ui.filelist

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.privalio.qingteng.R
import com.privalio.qingteng.common.showToastK
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.model.FileListBean
import com.privalio.qingteng.ui.base.BaseVMFragment
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.ui.filelist.bean.Document
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder
import kotlinx.android.synthetic.main.fragment_paper_file_picker.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 权限请求
 */
private const val REQUEST_CODE_PERMISSION_STORAGE = 43

class FileFragment : BaseVMFragment<FileListViewModel>() {
    /**
     * Resolved through Koin on first access, so the refresh listener, the observer and the
     * permission callback all use the same view model.
     */
    private val mViewModel by lazy {
        getViewModel<FileListViewModel>(FileListViewModel::class)
    }

    private var mFileListAdapter: SugarAdapter? = null
    /**
     * The adapter is built over this exact list object, so it is changed in place with clear and
     * addAll rather than reassigned.
     */
    private val mListData = mutableListOf<Document>()

    override fun initView() {
        // The created-callback attaches the click delegate to each FileListHolder as the adapter
        // creates it.
        mFileListAdapter = SugarAdapter.Builder.with(mListData).add(
                FileListHolder::class.java,
                object : SugarHolder.OnCreatedCallback<FileListHolder> {
                    override fun onCreated(holder: FileListHolder) {
                        holder.setDelegate(object : FileListHolder.Delegate {
                            override fun onClick(dataDetail: Document) {
                                // The event's source falls back to "default" when there is no bean
                                // argument or its source is null.
                                UmLog.onEvent("local_page_select", mutableMapOf("source" to (mFileListBean?.source ?: "default")))
                                activity?.apply {
                                    // The chosen document's path goes back under the "FILE_PATH"
                                    // extra with RESULT_OK, and finish ends the picker after one
                                    // selection.
                                    setResult(Activity.RESULT_OK, Intent().apply {
                                        putExtra("FILE_PATH", dataDetail.path)
                                    })
                                    finish()
                                }
                            }
                        })
                    }
                }).build()
        rv_list_file.run {
            layoutManager = LinearLayoutManager(activity)
        }
        rv_list_file.adapter = mFileListAdapter
    }

    override fun initData() {
        // Binds the empty view, list and refresh layout to the view model's load status. Besides
        // the permission callback, this refresh listener is the only place here that starts a
        // load.
        LoadLayoutManager().setEmptyView(empty_layout)
                .setRecyclerView(rv_list_file)
                .setRefreshLayout(refresh_layout).setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
                .setOnRefreshListener(object :
                    LoadLayoutManager.OnRefreshListener {
                    override fun onRefresh() {

                        activity?.let {
                            // When permission is missing, checkPermission starts a request and
                            // returns false, so this refresh loads nothing.
                            if (checkPermission(it)) {
                                // The title is null when the fragment has no bean argument.
                                mViewModel.getData(mFileListBean?.title, context?.contentResolver)
                            }
                        }
                    }
                }).build()
    }

    override fun startObserve() {
        mViewModel.dataBeanLiveData.observe(this@FileFragment, Observer {
            // Each emission replaces the whole list, so an empty result clears the rows.
            mListData.clear()
            mListData.addAll(it)
            mFileListAdapter?.notifyDataSetChanged()
        })
    }

    /**
     * 检查存储权限，Android 6.0 及以上未授予时发起申请并返回 false
     */
    fun checkPermission(activity: Activity): Boolean {
        // Below API 23 no runtime request is made and the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            val PERMISSION_STRING = arrayOf("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE") //需要申请的权限
            // The loop below runs only when at least one of the two permissions is missing.
            if (PermissionChecker.checkSelfPermission(activity,
                            PERMISSION_STRING[0]) != PermissionChecker.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(activity,
                            PERMISSION_STRING[1]) != PermissionChecker.PERMISSION_GRANTED) {

                // At the first missing permission both are requested together, then false is
                // returned. For example, with read granted and write denied, the loop passes read
                // and requests both at write.
                for (perStr: String in PERMISSION_STRING) {
                    if (activity.checkSelfPermission(perStr)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(PERMISSION_STRING,
                                REQUEST_CODE_PERMISSION_STORAGE)
                        return false
                    }
                }
            }
        }
        return true
    }


    override fun getLayoutResId(): Int {
        return R.layout.fragment_paper_file_picker
    }

    /**
     * Read from the arguments on each access. It is null when there are no arguments or no entry
     * under the key.
     */
    private val mFileListBean: FileListBean?
        get() = arguments?.getSerializable("FILE_PATH") as FileListBean?


    companion object {
        fun newInstance(fileListBean: FileListBean): FileFragment {
            val fragment = FileFragment()
            val bundle = Bundle()
            bundle.putSerializable("FILE_PATH", fileListBean)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //判断是否是存储权限请求的回调，若有权限被拒绝，则提示并显示无数据
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            // Any one denied result shows the toast and the no-data state and stops. An empty
            // grantResults skips the loop and falls through to loading.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showToastK("需要开启权限才能使用")
                    mViewModel.showNoDataUI()
                    return
                }
            }
            // All results were granted, so this loads the same way a refresh does.
            mViewModel.getData(mFileListBean?.title, context?.contentResolver)
        }
    }
}
