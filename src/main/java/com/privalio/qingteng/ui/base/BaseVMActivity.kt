package com.privalio.qingteng.ui.base

import android.os.Bundle

/**
 * Base of the screens with a view model: after initView and initData, startObserve binds the
 * view model's LiveData to the views.
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserve()
    }
}
