/*
 * Builds its layout in code: a vertical box with a rounded, mostly opaque black background holds a
 * spinner and a centred white label, so no layout resource is needed. showWithMessage sets the
 * label and shows the dialog only when it is not already showing and the owning Activity, found by
 * unwrapping the Context, is still alive. updateMessage changes the label alone. dismissSafely
 * closes the dialog and swallows the error from a window that is already gone.
 */
package com.privalio.qingteng.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and one line of text. It never throws when its Activity is
 * already finishing or gone: show and dismiss are then skipped.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(120));
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        box.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(12);
        box.addView(messageView, textParams);

        setContentView(box);
        // The transparent window background lets the box's rounded corners show in place of the
        // default dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    public void showWithMessage(String msg) {
        messageView.setText(msg);
        // Calling it again while the dialog shows only swaps the text.
        if (!isShowing() && isHostAlive()) {
            show();
        }
    }

    public void updateMessage(String msg) {
        messageView.setText(msg);
    }

    public void dismissSafely() {
        if (!isShowing()) return;
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached together with its Activity.
        }
    }

    private boolean isHostAlive() {
        Activity activity = findActivity(getContext());
        // With no Activity in the chain, as with an application context, the host counts as alive
        // and the dialog is shown.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Converts dp to pixels and truncates: at density 1.5, 15 dp gives 22.5, returned as 22.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
