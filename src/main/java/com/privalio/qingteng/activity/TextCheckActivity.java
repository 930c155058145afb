/*
 * Collects a paper title, author and text for a chosen goods item, checks their lengths and posts
 * them as an order form. While the user types, the submit button is enabled only when all three
 * trimmed fields are non-empty, and a character count is shown. The order model returned by the
 * server picks the next screen: a success screen when payment is already settled or the member
 * state is 1, otherwise the pay screen with the model attached. A FinishPayEvent from the event
 * bus closes this screen.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.FinishPayEvent;
import com.privalio.qingteng.model.GoodsListModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.views.ClearEditView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class TextCheckActivity extends BaseActivity {

    private ClearEditView titleInput;
    private ClearEditView authorInput;
    private EditText contentInput;
    private TextView wordCountView;
    private TextView submitButton;
    private TextView goodsView;
    private TextView memberPriceView;
    private GoodsListModel.GoodsList goods;

    /**
     * The goods item travels as a serializable extra under goods_list, the key that initView
     * reads; NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void start(Context context, GoodsListModel.GoodsList goods) {
        Intent intent = new Intent(context, TextCheckActivity.class);
        intent.putExtra("goods_list", goods);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_check;
    }

    @Override
    protected void initView() {
        // goods must be present, because the lines below use its fields directly.
        goods = (GoodsListModel.GoodsList) getIntent().getSerializableExtra("goods_list");
        goodsView = findViewById(R.id.goods_info);
        memberPriceView = findViewById(R.id.member_price_desc);
        titleInput = findViewById(R.id.title_input);
        authorInput = findViewById(R.id.author_input);
        contentInput = findViewById(R.id.content_input);
        wordCountView = findViewById(R.id.word_count);
        submitButton = findViewById(R.id.btn_submit);
        headView.getTitleView().setText(R.string.text_check_title);
        // Builds name（price） with full-width parentheses, then parses it as HTML so markup inside
        // the name or price is rendered; a name A and price ¥10 give A（¥10）.
        String goodsDesc = String.format("%s%s%s%s", goods.goodsName, "（", goods.priceDesc, "）");
        goodsView.setText(Html.fromHtml(goodsDesc));
        // An empty or null member price hides the view rather than leaving a blank line.
        if (TextUtils.isEmpty(goods.memberpricedesc)) {
            memberPriceView.setVisibility(View.GONE);
        } else {
            memberPriceView.setText(goods.memberpricedesc);
        }
        titleInput.getContentEditText().setHint(R.string.title_hint);
        authorInput.getContentEditText().setHint(R.string.author_hint);
        // The same watcher is attached to all three inputs, so an edit in any of them re-runs the
        // input check.
        titleInput.getContentEditText().addTextChangedListener(textWatcher);
        authorInput.getContentEditText().addTextChangedListener(textWatcher);
        contentInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(v -> submitOrder());
    }

    /**
     * Runs on the main thread when a FinishPayEvent is posted, closing this form once a payment
     * flow has completed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPayEvent(FinishPayEvent event) {
        finish();
    }

    @Override
    protected void onInputChanged() {
        String paperTitle = titleInput.getContentEditText().getText().toString().trim();
        String authorName = authorInput.getContentEditText().getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        // Only presence is checked here; the length limits are enforced in submitOrder, so an
        // enabled button can still lead to a toast.
        if (TextUtils.isEmpty(paperTitle) || TextUtils.isEmpty(authorName) || TextUtils.isEmpty(content)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
        // Counts the characters of the trimmed text, so leading and trailing spaces are excluded;
        // '  abc ' shows 3.
        wordCountView.setText("共：" + content.length() + "字");
    }

    private void submitOrder() {
        String paperTitle = titleInput.getContentEditText().getText().toString().trim();
        String authorName = authorInput.getContentEditText().getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        // Checks run in the order title, author, content and stop at the first failure, each with
        // its own toast.
        if (TextUtils.isEmpty(paperTitle)) {
            ToastUtils.showToast(getString(R.string.title_empty));
            return;
        }
        // Titles may be up to 100 characters; 101 is rejected.
        if (paperTitle.length() > 100) {
            ToastUtils.showToast(getString(R.string.title_hint_bad));
            return;
        }
        if (TextUtils.isEmpty(authorName)) {
            ToastUtils.showToast(getString(R.string.author_empty));
            return;
        }
        // Author names may be up to 15 characters.
        if (authorName.length() > 15) {
            ToastUtils.showToast(getString(R.string.author_hint_bad));
            return;
        }
        // Content must be between 100 and 1000 characters inclusive; 99 or 1001 are rejected.
        if (content.length() < 100 || content.length() > 1000) {
            ToastUtils.showToast(getString(R.string.text_hint_bad));
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("title", paperTitle);
        paramMap.put("author", authorName);
        paramMap.put("content", content);
        // The text is sent inline with fileId 0, and goodsId ties the order to the selected item.
        paramMap.put("fileId", "0");
        paramMap.put("goodsId", goods.goodsId);
        // Posted as form fields; on success the parsed order model is passed on, and on failure
        // only the server message is shown.
        ApiClient.postForm(this, "https://api.app.example/paper/submitOrder", paramMap, new DataCallback<SubmitOrderModel>() {
            @Override
            public void onSuccess(String msg, SubmitOrderModel pageData) {
                handleOrderResult(pageData);
            }
            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }
    private void handleOrderResult(SubmitOrderModel submitOrderModel) {
        // If pay is true, the success screen opens with the recheck text. Otherwise a member state
        // of 1 opens the success screen with the payment text, and any other state opens the pay
        // screen carrying the whole model.
        if (submitOrderModel.pay) {
            PaySucceedActivity.start(this, getString(R.string.recheck_order));
        } else {
            if (submitOrderModel.memberstate == 1) {
                PaySucceedActivity.start(this, getString(R.string.pay_success));
            } else {
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("submit_order_model", submitOrderModel);
                startActivity(intent);
            }
        }
    }

}
