/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader): the
 * default header, a text line telling the pull state, with a spinner while refreshing.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * Shows one fixed line per pull-down state, with the spinner only while refreshing; unlike the
 * library's header, it has no last-update time line.
 */
public class ClassicsHeader extends InternalClassics implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        show("下拉可以刷新", false);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                show("下拉可以刷新", false);
                break;
            case ReleaseToRefresh:
                show("释放立即刷新", false);
                break;
            case Refreshing:
                show("正在刷新...", true);
                break;
            case RefreshFinish:
                show("刷新完成", false);
                break;
            default:
                break;
        }
    }
}
