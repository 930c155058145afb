package com.privalio.qingteng.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Base of the fragments with a view model. The layout is inflated first, so the fragment's view
 * exists when initView, initData and startObserve run.
 */
abstract class BaseVMFragment<VM : BaseViewModel> : Fragment() {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun startObserve()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        startObserve()
    }
}
