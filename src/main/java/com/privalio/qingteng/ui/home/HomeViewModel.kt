/*
 * Loads the paged home feed and an upgrade check in coroutines, running network calls on IO and
 * publishing results on the main thread through LiveData. getMainInfo resets to page 1 and
 * getMainInfoMore requests the current page. Both go through the private loader, which sets a
 * REFRESH or LOAD_MORE status, fetches the page and merges it into the shared list mListBean. Page
 * 1 clears the list and puts a "top" banner entry first when banner data exists. The page counter
 * mPageNum is shared by all of these, and a response whose page no longer matches it is ignored.
 */
package com.privalio.qingteng.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.MainBean
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.UpdateInfoBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(private val repository: HomeRepository) : BaseViewModel() {

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    /**
     * Holds the banner entry, feed items and the end marker in display order; listBean returns
     * this same list, so readers see later changes without a new emit.
     */
    private val mListBean = arrayListOf<Any>()
    val listBean: List<Any>
        get() = mListBean

    private val _upgradeData = MutableLiveData<UpdateInfoBean>()
    val upgradeData: MutableLiveData<UpdateInfoBean>
        get() = _upgradeData

    /**
     * Next page to request; it starts at 1 and only grows after a page that returned items.
     */
    private var mPageNum = 1

    private fun isFirst(): Boolean = mPageNum == 1

    /**
     * True whenever items are already shown, so a failed or empty page-1 reload reports COMPLETE
     * and keeps the old list instead of EMPTY or ERROR.
     */
    private fun isRefresh(): Boolean = mListBean.size > 0

    private val loadStatusLiveData = MutableLiveData<LoadStatus>()


    fun getLoadStatusLiveData(): MutableLiveData<LoadStatus> {
        return loadStatusLiveData
    }

    fun upgradeApk() {
        viewModelScope.launch(Dispatchers.Main) {
            val result : ResultBean<UpdateInfoBean> = withContext(Dispatchers.IO) {
                repository.upgradeApk()
            }
            // Only a Success result updates upgradeData; any other result leaves it unchanged.
            if (result is ResultBean.Success) {
                _upgradeData.value = result.data
            }
        }

    }

    private fun getMainInfo(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                getLoadStatusLiveData().value = LoadStatus.REFRESH
            } else {
                getLoadStatusLiveData().value = LoadStatus.LOAD_MORE
            }
            val result: ResultBean<MainBean> = withContext(Dispatchers.IO) {
                repository.getMainBean(pageNum)
            }
            // A load-more answered after a refresh began is dropped: the refresh reloads page 1.
            if (pageNum != mPageNum) return@launch
            if (result is ResultBean.Success) {
                val info = result.data
                val isListSuccess = !info.mainListBean.isNullOrEmpty()
                val isTopSuccess = !info.mainTopBean.isNullOrEmpty()

                if (isListSuccess) {
                    if (isListSuccess) {
                        if (isFirst()) {
                            mListBean.clear()
                            if (isTopSuccess) {
                                mListBean.add(
                                    MainListBean().apply {
                                        type = "top"
                                        mainTopBean = info.mainTopBean!!
                                    }
                                )
                            }
                        }
                        // Later pages only append, so items accumulate across load-more calls
                        // until the next page-1 load clears them.
                        mListBean.addAll(info.mainListBean!!)
                        // After page 1 loads, mPageNum is 2 and getMainInfoMore asks for page 2;
                        // an empty or failed page leaves it unchanged, so the next load-more
                        // repeats that page.
                        mPageNum++;
                        if (info.lastPage == true) {
                            mListBean.add(FootNoDataBean())
                        }
                    }
                    getLoadStatusLiveData().value = LoadStatus.COMPLETE
                }else{
                    // An empty page 1 shows EMPTY only when nothing is displayed; an empty later
                    // page just completes.
                    if (isFirst()) {
                        if (isRefresh()) {
                            getLoadStatusLiveData().value = LoadStatus.COMPLETE //如果是刷新不显示空白
                        } else {
                            getLoadStatusLiveData().value = LoadStatus.EMPTY
                        }
                    } else {
                        getLoadStatusLiveData().value = LoadStatus.COMPLETE
                    }
                }
                // Emitted for every successful response, even one with no list items, but never on
                // failure.
                emitUiState(isBannerSuccess = isTopSuccess, isListSuccess = isListSuccess, info.lastPage)

            } else {
                if (isFirst()) {
                    if (isRefresh()) {
                        getLoadStatusLiveData().value = LoadStatus.COMPLETE //如果是刷新不显示空白
                    } else {
                        getLoadStatusLiveData().value = LoadStatus.ERROR
                    }
                } else {
                    // A failed later page keeps mPageNum, so a retry requests the same page.
                    getLoadStatusLiveData().value = LoadStatus.ERROR_MORE
                }
            }
        }
    }

    fun getMainInfo() {
        // Resetting before the call makes any in-flight load-more response fail the page check and
        // be dropped.
        mPageNum = 1;
        getMainInfo(mPageNum)
    }

    fun getMainInfoMore() {
        getMainInfo(mPageNum)
    }

    //首页banner和列表状态
    data class UiModel(
        val isBannerSuccess: Boolean?,
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?
    )

    private fun emitUiState(
        isBannerSuccess: Boolean?,
        isListSuccess: Boolean?,
        isLastPage: Boolean?
    ) {
        val uiModel = UiModel(
            isBannerSuccess = isBannerSuccess,
            isListSuccess = isListSuccess,
            isLastPage = isLastPage
        )
        _uiState.value = uiModel
    }
}
