/*
 * Pages through the records list and sends a report by email for the screen. getList restarts at
 * page 1 and getListMore requests the current page; both use one private loader. The loader
 * appends items to a shared list and advances the page counter only when a page has items. It
 * picks a LoadStatus from three facts: whether this is the first page, whether rows are already
 * shown, and whether the request failed. uiState tells the screen whether the page had items and
 * whether it was the last. uiDialogState carries the loading flag, message and outcome of the
 * email request.
 */
package com.privalio.qingteng.ui.modifylist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.ModifyListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * describe:我的降重记录-ViewModel，分页加载 /paper/modifyList，并把报告发送到邮箱
 */
class ModifyListViewModel(private val repository: ModifyListRepository) : BaseViewModel() {

    private val loadStatusLiveData = MutableLiveData<LoadStatus>()

    fun getLoadStatusLiveData(): MutableLiveData<LoadStatus> {
        return loadStatusLiveData
    }

    /**
     * Fetched items plus, after the last page, one FootNoDataBean footer.
     */
    private val _mListBean: MutableList<Any> = mutableListOf()
    /**
     * Returns the same list instance as a read-only view, so the screen sees later additions
     * without a new value being posted.
     */
    val listData: List<Any>
        get() = _mListBean

    /**
     * The next page to request; while it is 1, isFirst is true and a successful non-empty page
     * replaces the list.
     */
    private var mPageNum = 1

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    private val _uiDialogState = MutableLiveData<UiDialogModel>()
    val uiDialogState: MutableLiveData<UiDialogModel>
        get() = _uiDialogState

    private fun getList(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            // Decided before the request from mPageNum, so a refresh shows REFRESH even when rows
            // are already on screen.
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val bean: ResultBean<ModifyListBean> =
                withContext(Dispatchers.IO) { repository.getResult(pageNum) }
            if (bean is ResultBean.Success) {
                val listBean = bean.data.listBean
                val isListSuccess = !listBean.isNullOrEmpty()
                if (isListSuccess) {
                    if (isFirst()) {
                        // The list is cleared only once the new first page has arrived, so old
                        // rows stay visible during a pull-to-refresh and after a failed or empty
                        // one.
                        _mListBean.clear()
                    }
                    _mListBean.addAll(listBean!!)
                    // For example, after page 1 loads, mPageNum becomes 2 and getListMore asks for
                    // page 2. An empty or failed page leaves the counter as it is, so the same
                    // page is requested again.
                    mPageNum++
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                    // lastPage is nullable and only true adds the footer, which is appended after
                    // COMPLETE has already been posted.
                    if (bean.data.lastPage == true) {
                        //最后一页了
                        _mListBean.add(FootNoDataBean())
                    }
                } else {
                    if (isFirst()) {
                        // isRefresh means rows are already shown, so an empty reply to a refresh
                        // keeps the old list and reports COMPLETE instead of EMPTY.
                        if (isRefresh()) {
                            //下拉刷新空数据
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        } else {
                            //第一次空
                            loadStatusLiveData.value = LoadStatus.EMPTY
                        }
                    } else {
                        //加载更多
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    }
                }
                // Posted for every successful reply, empty ones included, but never after a
                // failure.
                _uiState.value = UiModel(isListSuccess, bean.data.lastPage)
            } else {
                if (isFirst()) {
                    if (isRefresh()) {
                        //下拉刷新失败
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    } else {
                        //第一次失败
                        loadStatusLiveData.value = LoadStatus.ERROR
                    }
                } else {
                    // A failed later page leaves mPageNum unchanged, so the next getListMore
                    // retries that page.
                    loadStatusLiveData.value = LoadStatus.ERROR_MORE
                }
            }
        }
    }

    fun getList() {
        // Resetting to 1 makes the next successful non-empty page replace the whole list, the
        // footer included.
        mPageNum = 1
        getList(mPageNum)
    }

    fun getListMore() {
        getList(mPageNum)
    }

    /**
     * 发送报告到邮箱：先显示加载框，结束后带回提示文字，成功时关闭输入弹窗
     */
    fun getReport(email: String, orderId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // Loading is shown with no message and the outcome not yet successful.
            _uiDialogState.value = UiDialogModel(true, null, false)
            val result = withContext(Dispatchers.IO) { repository.sendReport(email, orderId) }
            _uiDialogState.value = when (result) {
                is ResultBean.Success -> UiDialogModel(false, result.msg, true)
                // A success code without data still means the report was sent.
                is ResultBean.Empty -> UiDialogModel(false, result.msg, true)
                is ResultBean.Error -> UiDialogModel(false, result.exception.message, false)
            }
        }
    }

    private fun isFirst(): Boolean = mPageNum == 1

    /**
     * True once any row is shown, the footer included; for example, 10 items plus a footer give a
     * size of 11.
     */
    private fun isRefresh(): Boolean = _mListBean.size > 0

    /**
     * The screen reads these through isListSuccess() and isLastPage().
     */
    class UiModel(private val listSuccess: Boolean?, private val lastPage: Boolean?) {
        fun isListSuccess(): Boolean? = listSuccess
        fun isLastPage(): Boolean? = lastPage
    }

    /**
     * State of the send-report request: loading flag, message to toast, and whether it succeeded.
     */
    class UiDialogModel(
        private val showLoading: Boolean?,
        val toastMsg: String?,
        private val success: Boolean?
    ) {
        fun isShowLoading(): Boolean? = showLoading
        fun isSuccess(): Boolean? = success
    }
}
