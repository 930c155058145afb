/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.header.MaterialHeader): a header that is
 * just a round spinner, meant to slide over the content (setEnableHeaderTranslationContent(false)).
 * The first primary colour tints the spinner; the background stays transparent.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class MaterialHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar mProgressView;

    public MaterialHeader(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (60 * density + 0.5f));
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        int size = (int) (36 * density + 0.5f);
        addView(mProgressView, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mProgressView.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }
}
