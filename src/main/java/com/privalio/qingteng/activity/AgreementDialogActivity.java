/*
 * Shows a modal consent dialog in place of any screen content, with the two agreement titles
 * inside the text made clickable. Either button leads to MainActivity and finishes this activity;
 * only confirming records that the dialog was shown and schedules AppUtils.initThirdPartySdks to
 * run ten seconds later on the inherited handler.
 */
package com.privalio.qingteng.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.views.UserAgreementSpan;

public class AgreementDialogActivity extends BaseActivity {

    private void showAgreementDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement_layout, null,
                false);
        final Dialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        TextView textView = contentView.findViewById(R.id.tvContent);
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        TextView tvConfirm = contentView.findViewById(R.id.tvConfirm);

        // The two titles are located by indexOf below, so they must stay in this text exactly as
        // written for the spans to land on them.
        String str = "感谢您使用示例检测应用！我们非常重视您的个人信息和隐私保护，为了更好的保障你的个人权益，请您在使用我们的产品前认真阅读《" + "使用协议" + "》和《" + "隐私政策" + "》。感谢您的信任并同意后开始使用我们的产品和服务。";
        SpannableString s = new SpannableString(str);
        // Span ids 0 and 1 tell UserAgreementSpan which document the tapped title stands for; the
        // end index is start plus the title length, and EXCLUSIVE_EXCLUSIVE keeps the span from
        // growing over text inserted at its edges.
        s.setSpan(new UserAgreementSpan(this, 0),
                str.indexOf("使用协议"), str.indexOf("使用协议") + "使用协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new UserAgreementSpan(this, 1),
                str.indexOf("隐私政策"),
                str.indexOf("隐私政策") + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);
        // Without LinkMovementMethod the spans would draw but taps on them would not reach the
        // click handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Cancelling moves on to MainActivity without calling markDialogShown.
        tvCancel.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        tvConfirm.setOnClickListener(v -> {
            AppUtils.markDialogShown();
            // Runs 10000 ms after confirming, on the inherited handler.
            handler.postDelayed(() -> AppUtils.initThirdPartySdks(), 10000);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // With both outside touch and cancel disabled, the dialog closes only through the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Width is four fifths of the screen, e.g. 1080 px gives 4320 / 5 = 864 px; height wraps
        // the content.
        dialog.getWindow().setLayout((AppUtils.getScreenWidth() * 4) / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        showAgreementDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cover;
    }
}
