/*
 * Collects feedback text and contact details and posts both to the server, reached through an
 * ARouter path. Submitting is enabled only while both trimmed fields are non-empty; success shows
 * a toast and closes the screen, and failure shows the server message and keeps what was typed.
 */
package com.privalio.qingteng.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/jump/feedback")
public class FeedbackActivity extends BaseActivity {

    private EditText contentInput;
    private EditText contactInput;
    private TextView submitView;

    private void submitFeedback() {
        // An initial capacity of 10 is plenty for the two fields put in.
        Map<String, String> map = new HashMap<>(10);
        map.put("content", contentInput.getText().toString().trim());
        map.put("contact", contactInput.getText().toString().trim());
        ApiClient.postForm(FeedbackActivity.this, "https://api.checker.example/user/feedback", map,
                new DataCallback<String>() {
            @Override
            public void onSuccess(String msg, String result) {
                ToastUtils.showToast("反馈成功");
                finish();
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        // The loading dialog is shown after the request has been started.
        LoadingDialogUtils.showLoading(FeedbackActivity.this);
    }

    @Override
    protected void onInputChanged() {
        String content = contentInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        // Both fields must hold text other than whitespace; clearing either one disables
        // submitting again.
        submitView.setEnabled(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contact));
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.title_feedback);
        contentInput = findViewById(R.id.et_content);
        contactInput = findViewById(R.id.et_contact);
        submitView = findViewById(R.id.tv_submit);

        // Both inputs share the inherited textWatcher, so editing either field rechecks the pair.
        contentInput.addTextChangedListener(textWatcher);
        contactInput.addTextChangedListener(textWatcher);

        submitView.setOnClickListener((v) -> submitFeedback());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
