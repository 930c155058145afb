/*
 * Scans a path with FileScannerTask. When the scan-completion callback fires, it loads the file
 * list on the IO dispatcher and publishes the result through loadStatusLiveData and
 * dataBeanLiveData on the main thread. isLoadFile is shared between the callback and the
 * coroutine, so a second query cannot start while one is still running.
 */
package com.privalio.qingteng.ui.filelist

import android.content.ContentResolver
import android.media.MediaScannerConnection
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.ui.base.BaseViewModel
import com.privalio.qingteng.ui.filelist.bean.Document
import com.privalio.qingteng.ui.filelist.cursors.FileScannerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileListViewModel: BaseViewModel() {
    data class UiModel(
            val isListSuccess: Boolean?,
            val isLastPage: Boolean?
    )
    val loadStatusLiveData = MutableLiveData<LoadStatus>()

    val dataBeanLiveData = MutableLiveData<List<Document>>()

    private val _uiState = MutableLiveData<FileListViewModel.UiModel>()

    val uiState: MutableLiveData<FileListViewModel.UiModel>
        get() = _uiState

    var isLoadFile=false

     fun  getData(path: String?, contentResolver: ContentResolver?){
        loadStatusLiveData.value = LoadStatus.REFRESH
        // A null path becomes an empty string before both getPath and the later query. REFRESH is
        // published before scanning starts.
        FileScannerTask.scanFile(FileScannerTask.getPath(path?:""), object : MediaScannerConnection.OnScanCompletedListener {
            override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
                // Completion callbacks that arrive while a query is in flight are dropped, not
                // queued, so at most one query runs at a time.
                if (isLoadFile){
                    return
                }
                // Set on the scanner's thread before the IO query and cleared only after results
                // are posted.
                isLoadFile=true
                // LiveData.value may only be set on the main thread, so the coroutine runs on Main
                // and hands only the query to IO.
                viewModelScope.launch(Dispatchers.Main) {
                    val data = withContext(Dispatchers.IO) {
                        FileScannerTask().getFileListDataAndQQ(path?:"", contentResolver)
                    }
                    // When the list is empty, dataBeanLiveData keeps its previous list and only
                    // the status changes to EMPTY.
                    if (data.isNotEmpty()){
                        dataBeanLiveData.value = data
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    }else{
                        loadStatusLiveData.value = LoadStatus.EMPTY
                    }
                    isLoadFile=false
                }
            }
        })

    }

    fun showNoDataUI() {
        loadStatusLiveData.value = LoadStatus.EMPTY
    }

}
