package com.privalio.qingteng.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base of the screens' view models.
 */
open class BaseViewModel : ViewModel() {

    /**
     * A message for the screen to show, usually as a toast.
     */
    val mMsg: MutableLiveData<String> = MutableLiveData()

    /**
     * Runs block in the view model's scope on the main thread, so LiveData values can be set
     * directly; the work is cancelled when the view model is cleared.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch(Dispatchers.Main) { block() }
    }
}
