/*
 * Runs the order form for checking a paper against one goods item. A file is uploaded, the
 * server's parsed title, author and word count fill the form, and the user submits title and
 * author to create an order. A path passed as the FILE_PATH extra uploads at once.
 * uploadSucceedEvent serves both as the upload callback's handler and as an EventBus subscriber,
 * so either source fills the same fields and sets uploadModel, which submitPaper reads for the
 * file id. A login success retries the upload, a FinishPayEvent closes the form, and the submit
 * result leads to a success page or PayActivity.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.DeviceInfo;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.FinishPayEvent;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.event.UploadSucceedEvent;
import com.privalio.qingteng.model.FileModel;
import com.privalio.qingteng.model.GoodsListModel;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.model.UploadModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.net.UploadCallback;
import com.privalio.qingteng.views.ClearEditView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaperUploadActivity extends BaseActivity {

    /**
     * Read from the "goods_list" extra; initView dereferences it, so every start has to supply
     * one.
     */
    private GoodsListModel.GoodsList goodsItem;
    private TextView titleView;
    private ClearEditView titleEdit;
    private ClearEditView authorEdit;

    private View uploadHintView;
    private View uploadedView;

    private TextView fileNameView;
    private TextView wordCountView;
    private TextView submitButton;

    /**
     * Set by uploadSucceedEvent; submitPaper sends its fileId.
     */
    private UploadModel uploadModel;
    private TextView memberPriceView;
    /**
     * Kept so that a login success can retry the same upload.
     */
    private String filePath;

    public static void start(Context context, GoodsListModel.GoodsList goodsItem) {
        // Starts the form with no file; the user then picks a file or pastes text.
        start(context, goodsItem, null);
    }

    public static void start(Context context, GoodsListModel.GoodsList goodsItem, String filePath) {
        Intent intent = new Intent(context, PaperUploadActivity.class);
        intent.putExtra("goods_list", goodsItem);
        // A null or empty path is left out, so getStringExtra returns null and uploadFile does
        // nothing.
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra("FILE_PATH", filePath);
        }
        // NEW_TASK lets callers start this from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_upload;
    }

    @Override
    protected void initView() {
        goodsItem = (GoodsListModel.GoodsList) getIntent().getSerializableExtra("goods_list");
        filePath = getIntent().getStringExtra("FILE_PATH");

        headView.getTitleView().setText(R.string.title_paper_upload);
        titleView = findViewById(R.id.tv_title);
        memberPriceView = findViewById(R.id.tv_vip_price);
        titleEdit = findViewById(R.id.edit_paper_title);
        authorEdit = findViewById(R.id.edit_author);

        uploadHintView = findViewById(R.id.ll_upload_hint);
        uploadedView = findViewById(R.id.ll_upload_result);

        fileNameView = findViewById(R.id.tv_file_name);
        wordCountView = findViewById(R.id.tv_word_count);
        submitButton = findViewById(R.id.tv_submit_order);

        // The name and price text go through Html.fromHtml, so any markup in them is rendered
        // rather than shown literally.
        titleView.setText(Html.fromHtml(goodsItem.goodsName + "（" + goodsItem.priceDesc + "）"));
        // The member price line is hidden when the goods item has no member price text.
        if (TextUtils.isEmpty(goodsItem.memberpricedesc)) {
            memberPriceView.setVisibility(View.GONE);
        } else {
            memberPriceView.setText(goodsItem.memberpricedesc);
        }

        titleEdit.getContentEditText().setHint(R.string.article_hint);
        authorEdit.getContentEditText().setHint(R.string.article_hint_author);

        findViewById(R.id.tv_paste_text).setOnClickListener(v -> {
            // Pasting text goes to TextCheckActivity for the same goods item instead of the upload
            // flow.
            TextCheckActivity.start(this, goodsItem);
        });

        findViewById(R.id.tv_select_file).setOnClickListener(v -> chooseFile());

        findViewById(R.id.tv_reset_order).setOnClickListener(v -> resetForm());

        findViewById(R.id.tv_submit_order).setOnClickListener(v -> submitPaper());

        uploadFile(filePath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPayEvent(FinishPayEvent payEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        // uploadFile sent the user to log in when there was no session; after login the same path
        // is uploaded again.
        uploadFile(filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled. The first two results must both be granted to open
        // the file browser; otherwise a toast asks for the permission.
        if (requestCode == DeviceInfo.REQUEST_CODE_STORAGE) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(this, FileDirectoryActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showToast(getString(R.string.tip_storage_permission));
            }
        }
    }

    private void chooseFile() {
        // Without the permission, the request is made here and the browser is opened later from
        // onRequestPermissionsResult.
        if (DeviceInfo.hasStoragePermission(this)) {
            Intent intent = new Intent(this, FileDirectoryActivity.class);
            startActivity(intent);
        } else {
            DeviceInfo.requestStoragePermission(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadSucceedEvent(UploadSucceedEvent event) {
        uploadModel = event.uploadModel;
        // Title and author come from the server's parse of the file and can be edited before
        // submitting.
        titleEdit.getContentEditText().setText("" + uploadModel.title);
        authorEdit.getContentEditText().setText("" + uploadModel.author);
        // The file name is the last path segment; for example, /sdcard/Download/paper.docx gives
        // paper.docx.
        String[] pathParts = event.fileModel.file.getAbsolutePath().split("/");
        fileNameView.setText("" + pathParts[pathParts.length - 1]);
        wordCountView.setText("共：" + uploadModel.wordCount + "字");

        uploadHintView.setVisibility(View.GONE);
        uploadedView.setVisibility(View.VISIBLE);

        // Submit is enabled here and disabled again by resetForm.
        submitButton.setEnabled(true);
    }

    /**
     * Checks run in order, and the first failure toasts and stops. The title is required and may
     * be at most 100 characters after trimming, then the author is required and may be at most 15.
     * A 101-character title never reaches the author check.
     */
    private void submitPaper() {
        String title = titleEdit.getContentEditText().getText().toString().trim();
        String authorName = authorEdit.getContentEditText().getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(getString(R.string.tip_input_paper_title));
            return;
        }
        if (title.length() > 100) {
            ToastUtils.showToast(getString(R.string.article_text_max_100));
            return;
        }
        if (TextUtils.isEmpty(authorName)) {
            ToastUtils.showToast(getString(R.string.tip_input_paper_author));
            return;
        }
        if (authorName.length() > 15) {
            ToastUtils.showToast(getString(R.string.article_text_max_15));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("author", authorName);
        // Content is sent empty; the paper itself is referenced by fileId.
        params.put("content", "");
        params.put("fileId", "" + uploadModel.fileId);
        params.put("goodsId", goodsItem.goodsId);
        ApiClient.postForm(this, "https://api.appserver.example/paper/submitOrder", params, new DataCallback<SubmitOrderModel>() {
            @Override
            public void onSuccess(String message, SubmitOrderModel data) {
                handleSubmitResult(data);
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
                ToastUtils.showToast(message);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    /**
     * Uses the same routing as MyOrderActivity's openPayPage: the pay flag first, then memberstate
     * 1, otherwise PayActivity. Only the payment branch also clears the form.
     */
    private void handleSubmitResult(SubmitOrderModel data) {
        if (data.pay) {
            PaySucceedActivity.start(this, getString(R.string.order_success));
        } else if (data.memberstate == 1) {
            PaySucceedActivity.start(this, getString(R.string.pay_tip_has_member));
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("submit_order_model", data);
            startActivity(intent);
            resetForm();
        }
    }

    /**
     * Returns the form to how it looked before an upload; uploadModel and filePath keep their
     * values.
     */
    private void resetForm() {
        titleEdit.getContentEditText().setText("");
        authorEdit.getContentEditText().setText("");

        uploadHintView.setVisibility(View.VISIBLE);
        uploadedView.setVisibility(View.GONE);

        fileNameView.setText("");
        wordCountView.setText("");

        submitButton.setEnabled(false);
    }

    private void uploadFile(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        LoginModel login = SessionCache.INSTANCE.getLogin();
        // Without a login the user is sent to LoginActivity, and loginSucceedEvent repeats this
        // call afterwards.
        if (login == null) {
            BaseActivity.startActivity(this, LoginActivity.class);
            return;
        }

        LoadingDialogUtils.showLoadingWithMessage(this, getString(R.string.tip_uploading_file));
        ApiClient.uploadFile(this, "https://api.appserver.example/paper/upload", new File(filePath), new UploadCallback<UploadModel>() {
            @Override
            public void onSuccess(UploadModel data) {
                // The path is wrapped in a FileModel and the event handler is called directly, so
                // this result fills the form the same way an EventBus event would.
                FileModel fileModel = new FileModel();
                fileModel.file = new File(filePath);
                PaperUploadActivity.this.uploadSucceedEvent(new UploadSucceedEvent(data, fileModel));
            }

            @Override
            public void onProgress(int progress) {
                // Progress replaces the loading dialog's text with the percentage; a progress of
                // 42 shows 42%.
                LoadingDialogUtils.updateMessage("已上传: " + progress + "%");
            }
        });
    }
}
