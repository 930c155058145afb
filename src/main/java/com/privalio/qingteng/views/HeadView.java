/*
 * Toolbar that inflates a layout with left, title and right text views, sets itself as their click
 * handler and routes each tap to one method of a registered listener. Getters expose the three
 * views so callers can change their text or look. getStatusBarHeight reads the platform's status
 * bar height resource and logs it in dp.
 */
package com.privalio.qingteng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privalio.qingteng.R;

public class HeadView extends Toolbar implements View.OnClickListener {

    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;

    private OnHeadViewClickListener clickListener;

    public HeadView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is attached to the toolbar itself, so the three views become its children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.app_head_view, this, true);
        leftTextView = rootView.findViewById(R.id.app_head_view_left);
        titleTextView = rootView.findViewById(R.id.app_head_view_title);
        rightTextView = rootView.findViewById(R.id.app_head_view_right);
        leftTextView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the resource is missing, which leaves the result at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("CompatToolbar", "状态栏高度：" + pxToDp(result) + "dp");
        return result;
    }

    public float pxToDp(float pxValue) {
        // With a density of 3.0, 72 px becomes 24 dp.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    public TextView getTitleView() {
        return titleTextView;
    }

    @Override
    public void onClick(View view) {
        // Taps made before a listener is set are ignored.
        if (clickListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.app_head_view_left:
                clickListener.onClickLeft();
                break;
            case R.id.app_head_view_title:
                clickListener.onClickTitle();
                break;
            case R.id.app_head_view_right:
                clickListener.onClickRight();
                break;
            default:
                break;
        }
    }

    public void setOnHeadViewClickListener(OnHeadViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnHeadViewClickListener {
        void onClickLeft();

        void onClickTitle();

        void onClickRight();
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
