/*
 * Runs the update check for SettingsActivity. The repository call runs on the IO dispatcher, and
 * the outcome is posted to LiveData after withContext returns. The status goes to LOADING, then to
 * COMPLETE on success or ERROR on failure. The error's message goes to mMsg.
 */
package com.privalio.qingteng.ui.settings

import androidx.lifecycle.MutableLiveData
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.UpdateInfoBean
import com.privalio.qingteng.ui.base.BaseViewModel
import com.privalio.qingteng.ui.home.UpdateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsViewModel(val repository: UpdateRepository) : BaseViewModel() {
    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()
    val mUpgradeData: MutableLiveData<UpdateInfoBean> = MutableLiveData()

    fun checkForUpdates() {
        launch {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            val result = withContext(Dispatchers.IO) {
                repository.upgradeApk()
            }
            when (result) {
                is ResultBean.Success -> {
                    result.data.apply {
                        // For example, a newVersion of null or "" means no update, so the result's
                        // msg becomes a toast. Any other value opens the update dialog.
                        if (newVersion.isNullOrEmpty()) {
                            mMsg.value = result.msg
                        } else {
                            mUpgradeData.value = this
                        }
                        mLoadStatus.value = SimpleLoadStatus.COMPLETE
                    }
                }
                is ResultBean.Error -> {
                    mMsg.value = result.exception.message
                    mLoadStatus.value = SimpleLoadStatus.ERROR
                }
                else -> {

                }
            }
        }
    }

}
