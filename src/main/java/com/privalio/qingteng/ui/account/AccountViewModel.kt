package com.privalio.qingteng.ui.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.model.PersonInfo
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * describe:我的-ViewModel，账户页与充值页共用 /mine/home 的个人信息
 */
class AccountViewModel(private val repository: AccountRepository) : BaseViewModel() {

    val personInfoLiveData = MutableLiveData<PersonInfo>()
    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()

    fun getPersonInfo() {
        // Runs on Main so the LiveData values are set directly; only the request moves to IO.
        viewModelScope.launch(Dispatchers.Main) {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            val result = withContext(Dispatchers.IO) { repository.getPersonInfo() }
            if (result is ResultBean.Success) {
                personInfoLiveData.value = result.data
                mLoadStatus.value = SimpleLoadStatus.COMPLETE
            } else {
                // A failed request keeps the person info shown before.
                mLoadStatus.value = SimpleLoadStatus.ERROR
            }
        }
    }
}
