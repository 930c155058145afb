/*
 * Drives a paged news list: getList restarts from page one and getListMore asks for the next page.
 * Each request calls the repository on the IO dispatcher, then on the main thread merges the items
 * into a shared list, moves the page counter on and posts a LoadStatus. Only a successful result
 * also posts a UiModel. The page counter and the held list are shared state that isFirst and
 * isRefresh read to pick which status to post.
 */
package com.privalio.qingteng.ui.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsListViewModel(private val repository: NewsListRepository) : BaseViewModel() {
    /**
     * Gets REFRESH or LOAD_MORE when a request starts and a final status when it ends; the final
     * value depends on whether page one was asked for and whether items are already held.
     */
    val loadStatusLiveData = MutableLiveData<LoadStatus>()

     /**
      * Read-only view of the collected items, which ends with a FootNoDataBean marker once the
      * last page has loaded.
      */
     val listData: List<Any>
        get() {
            return _mListBean
        }

     val uiState: MutableLiveData<UiModel>
        get() {
            return _uiState
        }

    private val _mListBean = mutableListOf<Any>()
    /**
     * Page to request next; it starts at 1 and goes up by one only after a page returns items, so
     * getListMore asks again for a page that failed or came back empty.
     */
    private var mPageNum: Int = 1
    private val _uiState = MutableLiveData<UiModel>()

    private fun getList(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            when (val result = withContext(Dispatchers.IO) {
                repository.getResult(pageNum)
            }) {
                is ResultBean.Success -> {

                    val listBean = result.data.listBean
                    // A null or empty list counts as no success, so nothing is added and the
                    // counter stays where it is.
                    val isListSuccess =
                        listBean?.isNotEmpty() ?: false
                    if (isListSuccess) {
                        if (isFirst()) {
                            // The list is cleared only after new items have arrived, so a refresh
                            // that fails keeps the old items.
                            _mListBean.clear()
                        }
                        _mListBean.addAll(listBean!!)
                        mPageNum++
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                        if (result.data.lastPage == true) {
                            // Example: page 3 returns 5 items with lastPage true, so 5 items and
                            // then a FootNoDataBean are added and mPageNum becomes 4.
                            _mListBean.add(FootNoDataBean())
                        }
                    } else {
                        if (isFirst()) {
                            // An empty first page while items are already held reports COMPLETE
                            // and keeps those items; with nothing held it reports EMPTY.
                            if (isRefresh()) {
                                loadStatusLiveData.value = LoadStatus.COMPLETE
                            } else {
                                loadStatusLiveData.value = LoadStatus.EMPTY
                            }
                        } else {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        }
                    }
                    // Sent only for Success results; failures change loadStatusLiveData alone.
                    emitUiState(isListSuccess, result.data.lastPage)
                }
                else -> {
                    // On failure, the same held-items check picks COMPLETE over ERROR for page
                    // one, while later pages report ERROR_MORE.
                    if (isFirst()) {
                        if (isRefresh()) {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        } else {
                            loadStatusLiveData.value = LoadStatus.ERROR
                        }
                    } else {
                        loadStatusLiveData.value = LoadStatus.ERROR_MORE
                    }
                }
            }
        }
    }

    fun getList() {
        //下拉刷新，页码重置为1
        mPageNum = 1
        getList(mPageNum)
    }

    fun getListMore() {
        getList(mPageNum)
    }

    private fun isFirst(): Boolean {
        return mPageNum == 1
    }

    private fun isRefresh(): Boolean {
        // True when items are already held, which tells a pull-down refresh apart from the first
        // load.
        return !(_mListBean.size <= 0)
    }

    data class UiModel(
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?
    )


    private fun emitUiState(
        isListSuccess: Boolean?,
        isLastPage: Boolean?
    ) {
        val uiModel = UiModel(isListSuccess, isLastPage)
        _uiState.value = uiModel
    }
}
