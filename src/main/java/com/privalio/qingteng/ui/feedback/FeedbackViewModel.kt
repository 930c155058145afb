package com.privalio.qingteng.ui.feedback

import androidx.lifecycle.MutableLiveData
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * describe:意见反馈-ViewModel，提交 /user/feedback，结果文字经 mMsg 给出
 */
class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {

    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()

    fun submitFeedback(content: String, contact: String) {
        launch {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            when (val bean = withContext(Dispatchers.IO) { repository.submitFeedback(content, contact) }) {
                is ResultBean.Success -> {
                    mLoadStatus.value = SimpleLoadStatus.COMPLETE
                    mMsg.value = bean.msg
                }
                is ResultBean.Empty -> {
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
