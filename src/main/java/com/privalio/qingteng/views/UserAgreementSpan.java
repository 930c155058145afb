package com.privalio.qingteng.views;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;

/**
 * A link in the consent text. which 0 opens the user agreement, 1 the privacy policy, each in
 * WebViewActivity with the same page and title as the links on the login screen.
 */
public class UserAgreementSpan extends ClickableSpan {

    private final Context context;
    private final int which;

    public UserAgreementSpan(Context context, int which) {
        this.context = context;
        this.which = which;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (which == 0) {
            AppUtils.openWebViewPage(context.getString(R.string.service_title), "https://h5.service.example/agreement.html");
        } else {
            AppUtils.openWebViewPage(context.getString(R.string.private_title), "https://h5.service.example/private.html");
        }
    }
}
