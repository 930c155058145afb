package com.privalio.qingteng.ui.base

import android.os.Bundle
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.privalio.qingteng.R

/**
 * Base of the screens without a view model. The layout holds a Toolbar (R.id.toolbar) whose
 * TextView R.id.toolbar_title shows the screen title; its navigation button goes back.
 */
abstract class BaseActivity : AppCompatActivity() {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initToolbar()
        initView()
        initData()
    }

    private fun initToolbar() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        toolbar?.let {
            if (it.navigationIcon == null) {
                it.setNavigationIcon(R.drawable.ic_base_back)
            }
            it.setNavigationOnClickListener { onBackPressed() }
        }
    }

    fun setToolbarTitle(@StringRes titleId: Int) {
        val title: TextView? = findViewById(R.id.toolbar_title)
        title?.setText(titleId)
    }
}
