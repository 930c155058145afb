/*
 * Backs a paged order history list, plus cancelling or refreshing a single order. getOrderHistory
 * resets the page counter to 1 and getOrderHistoryMore reuses the current counter; both go through
 * requestOrderHistory. requestOrderHistory fetches a page from the repository, appends its rows to
 * a shared list and reports progress through loadStatusLiveData and uiState. cancelToPay and
 * refreshOrder show a loading model, call the repository on the IO dispatcher and then publish the
 * outcome to LiveData.
 */
package com.privalio.qingteng.ui.orderhistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.OrderHistoryBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderHistoryViewModel(private val repository: OrderHistoryRepository) : BaseViewModel() {
    //请求数据状态
    val loadStatusLiveData = MutableLiveData<LoadStatus>()
    /**
     * Holds order rows and, once the last page arrives, a trailing FootNoDataBean marker; listData
     * exposes it read-only.
     */
    private val _mListBean: MutableList<Any> = arrayListOf()
    val listData: List<Any> get() = _mListBean
    val submitPaperBean = MutableLiveData<SubmitPaperBean>()
    val cancelOrderBean = MutableLiveData<Boolean>()

    /**
     * Next page to request; it advances only after a successful, non-empty page, so a failed or
     * empty load asks for the same page again.
     */
    private var mPageNum = 1
    private fun isFirst() = mPageNum == 1
    /**
     * True when rows are already shown, so a failed page-1 reload ends as COMPLETE over the
     * existing data rather than ERROR or EMPTY.
     */
    private fun isRefresh() = _mListBean.size > 0
    //加载进度条显示
    val loadingState = MutableLiveData<LoadingModel>()
    //是否所有数据加载完成
    data class UiModel(val isListSuccess: Boolean?, val isLastPage: Boolean?)

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel> get() = _uiState

    data class LoadingModel(val loadingMsg: String = "", val showLoading: Boolean)


    /**
     * @param pageNum 请求数据页
     */
    private fun requestOrderHistory(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val result = repository.getOrderResult(pageNum)
            if (result is ResultBean.Success) {
                val listBeans = result.data.listBean
                val isListSuccess = !listBeans.isNullOrEmpty()
                if (isListSuccess) {
                    // Old rows are cleared only after page 1 succeeds with data, so a failed
                    // refresh leaves the previous list visible.
                    if (isFirst()) {
                        _mListBean.clear()
                    }
                    _mListBean.addAll(listBeans!!)
                    // Example: page 1 returns 10 rows, the list then holds 10 and mPageNum becomes
                    // 2, so the next getOrderHistoryMore requests page 2.
                    mPageNum++
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                    // A null lastPage counts as not last, so no footer is added.
                    if (result.data.lastPage == true) {
                        _mListBean.add(FootNoDataBean())
                    }
                } else {
                    if (isFirst()) {
                        if (isRefresh()) {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        } else {
                            loadStatusLiveData.value = LoadStatus.EMPTY
                        }
                    } else {
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    }
                }
                // uiState is emitted only on a successful response; failures are reported through
                // loadStatusLiveData alone.
                emitUiState(isListSuccess, result.data.lastPage)

            } else {
                if (isFirst()) {
                    if (isRefresh()) {
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    } else {
                        loadStatusLiveData.value = LoadStatus.ERROR
                    }
                } else {
                    // A load-more failure leaves the list and page counter unchanged.
                    loadStatusLiveData.value = LoadStatus.ERROR_MORE
                }
            }
        }
    }


    //刷新数据
    fun getOrderHistory() {
        mPageNum = 1
        requestOrderHistory(mPageNum)
    }

    //加载更多数据
    fun getOrderHistoryMore() {
        requestOrderHistory(mPageNum)
    }


    //发送列表加载结果
    private fun emitUiState(isListSuccess: Boolean?, isLastPage: Boolean?) {
        val uiModel = UiModel(isListSuccess, isLastPage)
        _uiState.value = uiModel
    }

    //取消订单
    fun cancelToPay(dataDetail: OrderHistoryBean) {

        viewModelScope.launch(Dispatchers.Main) {
            loadingState.value =
                LoadingModel("订单取消中", true)
            val result = withContext(Dispatchers.IO) {
                // A null order id is sent as an empty string.
                repository.cancelOrder(dataDetail.orderIdStr ?: "")
            }
            if (result is ResultBean.Success) {
                loadingState.value =
                    LoadingModel("订单取消成功", false)
                cancelOrderBean.value = true
            } else {
                loadingState.value =
                    LoadingModel("订单取消失败，请重试", false)
            }

        }

    }

    //刷新订单
    fun refreshOrder(dataDetail: OrderHistoryBean) {
        viewModelScope.launch(Dispatchers.Main) {
            loadingState.value =
                LoadingModel("加载中", true)
            val result = withContext(Dispatchers.IO) {
                repository.refreshOrder(dataDetail.orderIdStr ?: "")
            }
            if (result is ResultBean.Success) {
                loadingState.value =
                    LoadingModel(showLoading = false)
                // The loading indicator is hidden, with an empty message, before the refreshed
                // order is posted.
                submitPaperBean.value = result.data

            } else {
                loadingState.value =
                    LoadingModel("加载失败", false)
            }

        }
    }


}
