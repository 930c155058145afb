/*
 * Loads the charge list and submits charge amounts for a screen, switching to the IO dispatcher
 * only for the repository call and updating LiveData on the main thread. getData replaces the
 * cached list, sets loadStatusLiveData and, on success, emits a UiModel; charge posts the returned
 * SubmitPaperBean. The cached list doubles as the refresh flag: once it holds items, an empty or
 * failed reload reports COMPLETE rather than EMPTY or ERROR.
 */
package com.privalio.qingteng.ui.charge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.LoadStatus
import com.privalio.qingteng.model.ChargeBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChargeListViewModel constructor(internal val repository: ChargeListRepository)  : BaseViewModel(){
    val loadStatusLiveData: MutableLiveData<LoadStatus> =
        MutableLiveData()
    /**
     * Only replaced when a fetch returns items, so an empty or failed reload leaves the previous
     * rows in listData.
     */
    private val _mListBean: MutableList<Any> =
        ArrayList()
    val listData: List<Any>
        get() = _mListBean

    private val _uiState: MutableLiveData<UiModel> = MutableLiveData()

    val uiState: MutableLiveData<UiModel>
        get() = _uiState
    private val _mCheckFileLiveData = MutableLiveData<SubmitPaperBean>()
    val checkFileLiveData: LiveData<SubmitPaperBean>
        get() = _mCheckFileLiveData
    fun getData() {
        viewModelScope.launch(Dispatchers.Main) {
            loadStatusLiveData.value = LoadStatus.REFRESH
            val bean: ResultBean<List<ChargeBean>>? = withContext(Dispatchers.IO) {
                repository.getResult()
            }
            // A null result or any non-Success result takes the else branch.
            if (bean is ResultBean.Success){
                val isListSuccess = bean.data.isNotEmpty()
                if (isListSuccess) {
                    _mListBean.clear()
                    _mListBean.addAll(bean.data)
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                } else {
                    // With 3 items cached, an empty reload gives COMPLETE and keeps the 3; with
                    // none cached it gives EMPTY.
                    loadStatusLiveData.value = if (isRefresh()) {
                        LoadStatus.COMPLETE
                    } else {
                        LoadStatus.EMPTY
                    }
                }
                // Runs for empty and non-empty successes, never on failure.
                emitUiState(isListSuccess = isListSuccess)
            }else{
                loadStatusLiveData.value = if (isRefresh()) {
                    LoadStatus.COMPLETE
                } else {
                    LoadStatus.ERROR
                }
            }


        }
    }

    private fun isRefresh(): Boolean {
        return _mListBean.size > 0
    }

    private fun emitUiState(
        isListSuccess: Boolean?
    ) {
        val uiModel = UiModel(
            isListSuccess = isListSuccess
        )
        _uiState.value = uiModel
    }
    fun charge(amount:String?){
        viewModelScope.launch(Dispatchers.Main) {
            val fileBean = withContext(Dispatchers.IO) {
                repository.charge(amount)
            }
            if (fileBean is ResultBean.Success){
                // Only a Success result reaches checkFileLiveData observers; any other result
                // posts nothing.
                _mCheckFileLiveData.postValue(fileBean.data)
            }else{
                if (isRefresh()){

                }else{

                }


            }
        }
    }

    data class UiModel(val isListSuccess: Boolean?)


}
