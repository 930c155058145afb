/*
 * Loads a paged charge history from the repository and gathers every page into one list, reporting
 * progress through loadStatusLiveData and a page result through uiState. getList() starts over at
 * page 1, and getListMore() asks for the page held in mPageNum. That counter moves on only after a
 * non-empty successful page. Whether a call counts as the first page or as a refresh depends on
 * the shared counter and on how many items the list already holds.
 */
package com.privalio.qingteng.ui.chargehistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.ChargeListHistoryBean
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChargeListHistoryViewModel(private val repository: ChargeListHistoryRepository) :
    BaseViewModel() {

    val loadStatusLiveData = MutableLiveData<LoadStatus>()
    /**
     * Items from all loaded pages, plus a FootNoDataBean when the last page arrives; listData
     * exposes this same list.
     */
    private val _mListBean: MutableList<Any> = mutableListOf()
    val listData: List<Any>
        get() = _mListBean

    /**
     * The page to request next; it starts at 1.
     */
    private var mPageNum = 1

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    private fun getList(pageNum: Int) {
        // Runs on Main so the LiveData value can be set directly, and only the repository call
        // moves to IO.
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val bean: ResultBean<ChargeListHistoryBean> =
                withContext(Dispatchers.IO) { repository.getResult(pageNum) }
            if (bean is ResultBean.Success) {
                val listBean = bean.data.listBean
                val isListSuccess = !listBean.isNullOrEmpty()
                if (isListSuccess) {
                    if (isFirst()) {
                        // The list is cleared only after page 1 succeeds, so a failed refresh
                        // keeps the old items.
                        _mListBean.clear()
                    }
                    _mListBean.addAll(listBean!!)
                    // For example, after page 1 succeeds the counter is 2, so getListMore() asks
                    // for page 2 and isFirst() becomes false.
                    mPageNum++
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                    if (bean.data.lastPage == true) {
                        //最后一页了
                        _mListBean.add(FootNoDataBean())
                    }
                } else {
                    //设置空数据
                    if (isFirst()) {
                        // An empty refresh over existing items reports COMPLETE and not EMPTY, so
                        // the old list stays on screen.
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
                // Sent only on Success; an error leaves uiState as it was.
                emitUiState(
                    isListSuccess = isListSuccess,
                    isLastPage = bean.data.lastPage
                )

            } else {
                //设置错误视图
                if (isFirst()) {
                    if (isRefresh()) {
                        //下拉刷新失败
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    } else {
                        //第一次失败
                        loadStatusLiveData.value = LoadStatus.ERROR
                    }
                } else {
                    //加载更多
                    loadStatusLiveData.value = LoadStatus.ERROR_MORE
                }
            }
        }
    }

    fun getList() {
        mPageNum = 1
        getList(mPageNum)
    }

    fun getListMore() {
        // The counter is not changed here, so retrying after a failed load asks for the same page
        // again.
        getList(mPageNum)
    }

    private fun isFirst(): Boolean = mPageNum == 1

    private fun isRefresh(): Boolean = _mListBean.size > 0

    data class UiModel(
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?,
    )

    private fun emitUiState(
        isListSuccess: Boolean?,
        isLastPage: Boolean?,
    ) {
        val uiModel = UiModel(isListSuccess, isLastPage)
        _uiState.value = uiModel
    }

}
