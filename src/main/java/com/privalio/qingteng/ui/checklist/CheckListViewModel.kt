package com.privalio.qingteng.ui.checklist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.CheckListBean
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * describe:我的检测记录-ViewModel，分页加载 /paper/checkList
 */
class CheckListViewModel(private val repository: CheckListRepository) : BaseViewModel() {

    val loadStatusLiveData = MutableLiveData<LoadStatus>()

    /**
     * Fetched items plus, after the last page, one FootNoDataBean footer.
     */
    private val _mListBean: MutableList<Any> = mutableListOf()
    val listData: List<Any>
        get() = _mListBean

    private var mPageNum = 1

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    private fun getList(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val bean: ResultBean<CheckListBean> =
                withContext(Dispatchers.IO) { repository.getResult(pageNum) }
            if (bean is ResultBean.Success) {
                val listBean = bean.data.listBean
                val isListSuccess = !listBean.isNullOrEmpty()
                if (isListSuccess) {
                    if (isFirst()) {
                        _mListBean.clear()
                    }
                    _mListBean.addAll(listBean!!)
                    mPageNum++
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                    if (bean.data.lastPage == true) {
                        //最后一页了
                        _mListBean.add(FootNoDataBean())
                    }
                } else {
                    if (isFirst()) {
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
                emitUiState(isListSuccess = isListSuccess, isLastPage = bean.data.lastPage)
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
        getList(mPageNum)
    }

    private fun isFirst(): Boolean = mPageNum == 1

    private fun isRefresh(): Boolean = _mListBean.size > 0

    data class UiModel(
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?
    )

    private fun emitUiState(isListSuccess: Boolean?, isLastPage: Boolean?) {
        _uiState.value = UiModel(isListSuccess, isLastPage)
    }
}
