/*
 * Loads a paged goods list from the repository into listData and reports progress through two
 * LiveData streams. A public call either resets the page counter to 1 or keeps it for the next
 * page. The private loader then runs on the main dispatcher, fetches on the IO dispatcher and
 * updates listData, mPageNum and loadStatusLiveData. The counter advances only after a non-empty
 * page, so a failed or empty load-more asks for the same page again.
 */
package com.privalio.qingteng.ui.goods

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.GoodsListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsListViewModel(
    internal val repository: GoodsListRepository
) : BaseViewModel() {

    /**
     * Holds goods items and, after the last page, a trailing FootNoDataBean marker; it is cleared
     * only when page 1 returns data.
     */
    val listData: MutableList<Any> = mutableListOf()

    val loadStatusLiveData = MutableLiveData<LoadStatus>()

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState
    /**
     * Next page to request; the value 1 marks a first load or a refresh.
     */
    private var mPageNum: Int = 1

    //   获取
    private fun getGoodsList(type: String, source: String, pageNumber: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val result = withContext(Dispatchers.IO) {
                repository.getResult(type,source,pageNumber)
            }
            if (result is ResultBean.Success) {
                // A null list and an empty list both count as no data.
                val isLoadSuccess = result.data.listBean != null && result.data.listBean!!.isNotEmpty()
                if (isLoadSuccess) {
                    if (isFirst()) {
                        listData.clear()
                    }
                    listData.addAll(result.data.listBean?:throw NullPointerException())
                    // After page 1 succeeds this becomes 2, so later calls report LOAD_MORE.
                    mPageNum++
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                    if (result.data.lastPage == true){
                        listData.add(FootNoDataBean(""))
                    }
                } else {
                    if (isFirst()) {
                        // A page 1 with no data keeps the existing items: COMPLETE if listData
                        // already has entries, EMPTY otherwise.
                        if (isRefresh()) {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        } else {
                            loadStatusLiveData.value = LoadStatus.EMPTY
                        }
                    } else {
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    }
                }
                emitUiState(isListSuccess = isLoadSuccess, lastPage = result.data.lastPage)
            } else {
                if (isFirst()) {
                    if (isRefresh()) {
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    } else {
                        loadStatusLiveData.value = LoadStatus.ERROR
                    }
                } else {
                    // Only a Success result emits a UiModel; failures change loadStatusLiveData
                    // alone.
                    loadStatusLiveData.value = LoadStatus.ERROR_MORE
                }
            }
        }
    }

    fun getGoodsList(type: String, source: String) {
        // Resetting before the call makes isFirst true, so a page-1 success replaces listData
        // instead of appending.
        mPageNum = 1
        getGoodsList(type,source,mPageNum)
    }

    fun getGoodsListMore(type: String, source: String) {
        getGoodsList(type,source,mPageNum)
    }

    private fun isFirst(): Boolean {
        return mPageNum == 1
    }

    private fun isRefresh(): Boolean {
        return listData.size > 0
    }

    private fun emitUiState(
        isListSuccess: Boolean?,
        lastPage: Boolean?
    ) {
        val uiModel = UiModel(isListSuccess, lastPage)
        _uiState.value = uiModel
    }

    data class UiModel(val isListSuccess: Boolean?, val isLastPage: Boolean?)

}
