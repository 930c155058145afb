/*
 * Runs a coupon exchange: it sets LOADING, calls the repository on the IO dispatcher, then
 * publishes COMPLETE with the server message or ERROR with the exception message.
 */
package com.privalio.qingteng.ui.coupon

import androidx.lifecycle.MutableLiveData
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CouponViewModel(private val repository: CouponRepository) : BaseViewModel() {

    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()

    fun exchange(code: String) {
        launch {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            // Only the repository call runs on IO; the LiveData writes stay outside withContext
            // because setting value must happen on the main thread.
            when (val bean = withContext(Dispatchers.IO) { repository.exchange(code) }) {
                is ResultBean.Success -> {
                    mLoadStatus.value = SimpleLoadStatus.COMPLETE
                    mMsg.value = bean.msg
                }
                is ResultBean.Error -> {
                    mLoadStatus.value = SimpleLoadStatus.ERROR
                    mMsg.value = bean.exception.message
                }
            }
        }
    }

}
