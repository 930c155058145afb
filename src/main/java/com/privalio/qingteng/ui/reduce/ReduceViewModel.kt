/*
 * Loads a ReduceBean for an order and publishes it together with a load status through LiveData.
 * getData fetches from the repository off the main thread and reports REFRESH, then COMPLETE or
 * ERROR. setReduceBean puts a bean in place directly and marks it COMPLETE without any request.
 */
package com.privalio.qingteng.ui.reduce

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.ReduceBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReduceViewModel(private val repository: ReduceRepository) : BaseViewModel() {
    val loadStatusLiveData: MutableLiveData<LoadStatus> = MutableLiveData()
    val dataBeanLiveData: MutableLiveData<ReduceBean> = MutableLiveData()

    fun getData(orderId: String) {
        // Running on Main lets both LiveData values be set with value rather than postValue; only
        // the repository call moves to IO.
        viewModelScope.launch(Dispatchers.Main) {
            loadStatusLiveData.value = LoadStatus.REFRESH

            // 开始请求
            val result = withContext(Dispatchers.IO) {
                repository.getResult(orderId)
            }

            // Any result other than ResultBean.Success leaves dataBeanLiveData holding its
            // previous bean and only reports ERROR.
            if (result is ResultBean.Success) {
                dataBeanLiveData.value = result.data
                loadStatusLiveData.value = LoadStatus.COMPLETE
            } else {
                loadStatusLiveData.value = LoadStatus.ERROR
            }
        }
    }

    fun setReduceBean(reduceBean: ReduceBean) {
        dataBeanLiveData.value=reduceBean
        loadStatusLiveData.value = LoadStatus.COMPLETE
    }

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState


    private fun emitUiState(
            isListSuccess: Boolean?,
            isLastPage: Boolean?
    ) {
        val uiModel = UiModel(
                isListSuccess = isListSuccess,
                isLastPage = isLastPage
        )
        _uiState.value = uiModel
    }

    data class UiModel(
            val isListSuccess: Boolean?,
            val isLastPage: Boolean?
    )
}
