/*
 * Vertical, centered panel that shows an error message from a layout; a tap anywhere on it calls
 * the registered refresh listener. Every constructor runs initView, which sets the default error
 * text. Callers can change that text through getMessageTextView and set the listener with
 * setOnRefreshListener.
 */
package com.privalio.qingteng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.privalio.qingteng.R;

public class CommonStateView extends LinearLayout {

    private TextView messageTextView;
    private OnRefreshListener refreshListener;

    public CommonStateView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_state_view, this, true);
        // These run after the super constructor has applied any XML attributes, so these
        // orientation and gravity values win.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        messageTextView = findViewById(R.id.common_state_message);
        messageTextView.setText(R.string.common_state_error);
        // The whole panel is the click target; with no listener set, a tap does nothing.
        setOnClickListener(v -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    /**
     * Passing null turns tap-to-refresh off again.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public CommonStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = 21)
    public CommonStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
