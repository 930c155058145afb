/*
 * Loads a paged report list from the repository into one shared list and publishes progress
 * through LiveData, and also fetches a single temporary report by order id. Each request starts on
 * the main thread, runs the repository call on IO, and then picks a status from the current page
 * number and from whether earlier items are still held. mPageNum is the shared page cursor:
 * getReportList resets it to 1, getReportListMore reuses it, and it moves forward only after a
 * page that returned items. listData is the same list instance that these fetches clear and append
 * to.
 */
package com.privalio.qingteng.ui.report

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.ReportTempBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportViewModel(private val repository: ReportRepository) : BaseViewModel() {

    /**
     * Emitted only after a successful response: whether that page held items, and the server's
     * last-page flag.
     */
    data class UiModel(
        val isListSuccess: Boolean?, val isLastPage: Boolean?,
    )

    data class LoadingModel(
        val loadingMsg: String = "", val showLoading: Boolean
    )

    val loadStatusLiveData = MutableLiveData<LoadStatus>()
    /**
     * Holds the report items, plus one FootNoDataBean at the end once the last page has loaded, so
     * its size includes that footer.
     */
    private val _mListBean: MutableList<Any> = arrayListOf()
    val listData get() = _mListBean
    /**
     * Page to request next; 1 means the next load replaces the list.
     */
    private var mPageNum: Int = 1

    private val _uiState: MutableLiveData<UiModel> = MutableLiveData()

    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    val loadingState = MutableLiveData<LoadingModel>()

    val tempReportBean = MutableLiveData<ReportTempBean>()


    private fun getReportList(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH;
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE;
            }

            val result = withContext(Dispatchers.IO) {

                repository.getResult(pageNum)

            }
            if (result is ResultBean.Success) {
                // Both null and empty count as no items. For example, if page 3 returns [],
                // mPageNum stays at 3, so the next load-more asks for page 3 again.
                val isSuccess =
                    result.data.listBean != null && result.data.listBean?.isNotEmpty() == true
                if (isSuccess) {
                    if (isFirst()) {
                        // The list is cleared only once a first page has arrived with items, so
                        // old items stay on screen while refreshing and when a refresh fails or
                        // comes back empty.
                        _mListBean.clear()
                    }
                    _mListBean.addAll(result.data.listBean!!)
                    // For example, a successful page 1 moves the cursor to 2, so the next call
                    // counts as load-more.
                    mPageNum++
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                    if (result.data.lastPage == true) {
                        _mListBean.add(FootNoDataBean())
                    }
                } else {

                    if (isFirst()) {  //第一页  空数据直接显示 没有订单
                        if (isRefresh()) {    //有旧数据显示刷新按钮
                            loadStatusLiveData.value = LoadStatus.COMPLETE;
                        } else {
                            loadStatusLiveData.value = LoadStatus.EMPTY;
                        }
                    } else { //加载更多
                        loadStatusLiveData.value = LoadStatus.COMPLETE;
                    }
                }
                // The failure branch below emits no UiModel, so uiState keeps its last value.
                emitUiState(isSuccess, result.data.lastPage)
            } else {
                if (isFirst()) {  //第一页
                    if (isRefresh()) {  //有旧数据显示刷新按钮
                        loadStatusLiveData.value = LoadStatus.COMPLETE;
                    } else { //无旧数据显示出错
                        loadStatusLiveData.value = LoadStatus.ERROR;
                    }
                } else { //加载更多
                    loadStatusLiveData.value = LoadStatus.ERROR_MORE;
                }
            }
        }
    }

    fun getReportList() {
        // Reset before the call so that isFirst is true and the result replaces the list.
        mPageNum = 1;
        getReportList(mPageNum)
    }

    fun getReportListMore() {
        getReportList(mPageNum)
    }


    /**
     * 是否是第一页
     */
    private fun isFirst() = mPageNum == 1

    /**
     * 是否有旧数据
     */
    private fun isRefresh() = _mListBean.size > 0

    private fun emitUiState(
        isListSuccess: Boolean?,
        isLastPage: Boolean?,
    ) {
        val uiModel = UiModel(isListSuccess, isLastPage)
        _uiState.value = uiModel
    }


    fun getTempReport(orderId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            loadingState.value = LoadingModel("获取报告中", true)
            val result = withContext(Dispatchers.IO) {
                repository.getTempReport(orderId)
            }
            if (result is ResultBean.Success) {
                loadingState.value = LoadingModel("", false)
                tempReportBean.value = result.data
            } else {
                // The list's error state only stands in for a list that shows nothing.
                if (!isRefresh()) loadStatusLiveData.value = LoadStatus.ERROR;
                loadingState.value = LoadingModel("获取报告失败，请重试", false)
            }
        }
    }

    /**
     * Clears the list and the cursor, then reports ERROR with a successful last-page state.
     */
    fun showNodataUI() {
        mPageNum = 1
        _mListBean.clear()
        loadStatusLiveData.value = LoadStatus.ERROR
        emitUiState(true, true)
    }
}
