package com.privalio.qingteng.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * With auto-adjust on, the TabLayout uses fixed, equal-width tabs when all of them fit its width,
 * and scrollable tabs otherwise; it is checked again when the tabs or the pager's adapter change.
 */
class TabLayoutHelper(private val mTabLayout: TabLayout, private val mViewPager: ViewPager) {

    private var mAutoAdjustTabMode = false

    private val mLayoutListener = View.OnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
        if (right - left != oldRight - oldLeft) {
            mTabLayout.post { adjustTabMode() }
        }
    }

    private val mAdapterListener = ViewPager.OnAdapterChangeListener { _, _, _ ->
        mTabLayout.post { adjustTabMode() }
    }

    fun setAutoAdjustTabModeEnabled(enabled: Boolean) {
        if (mAutoAdjustTabMode == enabled) {
            return
        }
        mAutoAdjustTabMode = enabled
        if (enabled) {
            mTabLayout.addOnLayoutChangeListener(mLayoutListener)
            mViewPager.addOnAdapterChangeListener(mAdapterListener)
            mTabLayout.post { adjustTabMode() }
        } else {
            mTabLayout.removeOnLayoutChangeListener(mLayoutListener)
            mViewPager.removeOnAdapterChangeListener(mAdapterListener)
        }
    }

    private fun adjustTabMode() {
        if (!mAutoAdjustTabMode) {
            return
        }
        val available = mTabLayout.width - mTabLayout.paddingLeft - mTabLayout.paddingRight
        val strip = mTabLayout.getChildAt(0) as? ViewGroup ?: return
        if (available <= 0 || strip.childCount == 0) {
            return
        }
        // Fixed mode gives every tab the width of the widest one.
        var widest = 0
        for (i in 0 until strip.childCount) {
            val tab = strip.getChildAt(i)
            tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            widest = maxOf(widest, tab.measuredWidth)
        }
        val mode = if (widest * strip.childCount <= available) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        if (mTabLayout.tabMode != mode) {
            mTabLayout.tabMode = mode
        }
    }
}
