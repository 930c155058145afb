/*
 * Places an order and checks whether an order was paid. Each request runs a repository call on IO
 * and posts a UiModel on Main: loading while waiting, then not loading with an optional message. A
 * placed order is also posted to payLiveData, after uiState has turned loading off. errorMsg turns
 * an Error or Empty result into the text to show.
 */
package com.privalio.qingteng.ui.pay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.model.OrderBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * describe:支付-ViewModel，收银台下单(/pay/order)与支付结果查询(/pay/success)共用
 */
class PayViewModel(private val repository: PayRepository) : BaseViewModel() {

    /**
     * The order to pay, posted once /pay/order succeeds; its channel picks WeChat or Alipay.
     */
    val payLiveData = MutableLiveData<OrderBean>()

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    /**
     * 下单：channel "1" 微信，"2" 支付宝
     */
    fun getOrderId(channel: String, orderId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            _uiState.value = UiModel(true, null)
            val result = withContext(Dispatchers.IO) { repository.getOrder(channel, orderId) }
            // Only Success counts as an order; an Empty reply is treated as a failure and its msg
            // is shown.
            if (result is ResultBean.Success) {
                _uiState.value = UiModel(false, null)
                payLiveData.value = result.data
            } else {
                // errorMsg gives the exception message for an Error, or the server msg for an
                // Empty.
                _uiState.value = UiModel(false, errorMsg(result))
            }
        }
    }

    // 请求订单是否支付成功
    fun getOrderResult(channel: String, orderId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            _uiState.value = UiModel(true, null)
            val result = withContext(Dispatchers.IO) { repository.getOrderResult(channel, orderId) }
            // Only a failed query is reported; the page already shows the payment as done.
            _uiState.value = UiModel(false, if (result is ResultBean.Error) errorMsg(result) else null)
        }
    }

    /**
     * A Success result gives null, which means no message.
     */
    private fun errorMsg(result: ResultBean<Any>): String? = when (result) {
        is ResultBean.Error -> result.exception.message
        is ResultBean.Empty -> result.msg
        is ResultBean.Success -> null
    }

    /**
     * A null showMsg means there is nothing to show.
     */
    data class UiModel(val showLoading: Boolean, val showMsg: String?)
}
