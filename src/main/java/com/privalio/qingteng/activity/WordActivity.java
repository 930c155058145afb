/*
 * Shows a report page in a WebView and lets the user share the report file. The share button first
 * makes sure storage permission is held. It then uses the cached file or downloads one into the
 * app directory, preferring the zip address over the pdf address, and opens a bottom share dialog
 * once a local file exists. From that dialog the report goes to QQ by its remote address, to
 * WeChat by its local path, to the clipboard as an address, or by email through a server request
 * that uses the order id. The report model, order id and page address arrive as extras set by
 * start.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.DeviceInfo;
import com.privalio.qingteng.util.FileUtils;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.TempReportModel;
import com.privalio.qingteng.net.DownloadCallback;
import com.privalio.qingteng.net.DownloadManager;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.qq.QqLoginManager;
import com.privalio.qingteng.views.BottomDialog;
import com.privalio.qingteng.wxapi.WxHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WordActivity extends BaseActivity {

    /**
     * Source of the title and of the zip and pdf addresses used throughout sharing.
     */
    private TempReportModel report;

    private WebView webView;
    private ProgressBar progressBar;
    private String orderId;
    /**
     * Local copy of the report, set from the cache or from the finished download before the share
     * dialog opens; the WeChat share reads it.
     */
    private File file;
    private int progress;
    private View contentView;

    // Advances the progress bar up to 90% until the page reports completion
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress >= 90) {
                return;
            }
            progress += 5;
            progressBar.setProgress(progress);
            handler.postDelayed(progressRunnable, 10);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word;
    }

    @Override
    protected void initView() {
        report = (TempReportModel) getIntent().getSerializableExtra("temp_report_model");
        orderId = getIntent().getStringExtra("ORDER_ID");
        String url = getIntent().getStringExtra("URL");
        // Concatenating an empty string turns a null title into the text null instead of failing.
        headView.getTitleView().setText(report.title + "");
        progressBar = findViewById(R.id.pb_progress);
        webView = findViewById(R.id.web_view);
        // content_layout is made visible by onPageFinished once a page has loaded.
        contentView = findViewById(R.id.content_layout);
        setupWebView();
        webView.loadUrl(url);
        // The permission check, the download and the sharing all start from this button.
        findViewById(R.id.share_button).setOnClickListener(v -> checkPermissionAndDownload());
    }

    /**
     * Uses the same settings and link routing as the general web page screen, and also reveals the
     * content layout when a page finishes.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // progressRunnable steps by 5 every 10 ms up to 90; onDestroy removes it.
        handler.post(progressRunnable);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        // Non-web schemes go to the system; if that throws, returning false leaves
                        // the URL to the WebView.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void checkPermissionAndDownload() {
        // Without storage permission this only requests it and returns; onRequestPermissionsResult
        // calls back in once it is granted.
        if (!DeviceInfo.hasStoragePermission(this)) {
            DeviceInfo.requestStoragePermission(this);
            return;
        }
        // A non-empty zip address takes priority; otherwise the pdf address is used, with the same
        // choice between the cache and a download.
        if (!TextUtils.isEmpty(report.zipurl)) {
            if (DownloadManager.instance.isDownloaded(report.zipurl)) {
                file = DownloadManager.instance.getCachedFile(report.zipurl);
                showShareDialog();
            } else {
                downloadFile(report.zipurl);
            }
        } else {
            if (DownloadManager.instance.isDownloaded(report.pdfurl)) {
                file = DownloadManager.instance.getCachedFile(report.pdfurl);
                showShareDialog();
            } else {
                downloadFile(report.pdfurl);
            }

        }
    }

    private void downloadFile(String downloadUrl) {
        // Downloaded files are saved under the app directory path.
        String path = FileUtils.getAppDirectory().getAbsolutePath();
        DownloadManager.instance.download(this, downloadUrl, path, new DownloadCallback() {
            @Override
            public void onStart() {
                Logger.logError("onStart");
            }

            @Override
            public void onProgress(float progress) {
                Logger.logError("downloadProgress: " + progress);
                // progress arrives as a fraction; 0.456 shows 已下载：45% because the cast truncates.
                LoadingDialogUtils.updateMessage("已下载：" + (int) (progress * 100) + "%");
            }

            @Override
            public void onSuccess(String path) {
                Logger.logError("onFinish: " + path);
                LoadingDialogUtils.dismiss();
                // The file must be set before showShareDialog, because the WeChat option reads it.
                WordActivity.this.file = new File(path);
                showShareDialog();
            }

            @Override
            public void onError(String desc) {
                Logger.logError("onError: " + desc);
                ToastUtils.showToast(desc);
                LoadingDialogUtils.dismiss();
            }
        });
        // The loading dialog opens once the download is requested; onProgress updates its message,
        // and onSuccess or onError closes it.
        LoadingDialogUtils.showLoadingWithFlag(this, true);
    }

    private void showShareDialog() {
        BottomDialog bottomDialog = new BottomDialog(this);
        LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        bottomDialog.setContentView(rootLayout);

        bottomDialog.show();
        bottomDialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> bottomDialog.dismiss());
        bottomDialog.findViewById(R.id.share_to_qq).setOnClickListener(v -> {
            String fileTitle;
            String url;
            // The title suffix and address follow the same zip-first rule as the download; the QQ
            // share passes the remote address, not the local file.
            if (!TextUtils.isEmpty(report.zipurl)) {
                fileTitle = report.title + ".zip";
                url = report.zipurl;
            } else {
                fileTitle = report.title + ".doc";
                url = report.pdfurl;
            }
            QqLoginManager.instance.shareToQq(this, "来自青藤论文降重的文档", fileTitle, url);
            bottomDialog.dismiss();
            bottomDialog.dismiss();
        });
        bottomDialog.findViewById(R.id.share_to_wx).setOnClickListener(v -> {
            String fileTitle;
            if (!TextUtils.isEmpty(report.zipurl)) {
                fileTitle = report.title + ".zip";
            } else {
                fileTitle = report.title + ".doc";
            }
            // The WeChat share sends the local file by its absolute path, so it relies on file
            // having been set.
            WxHelper.shareFile(this, fileTitle, file.getAbsolutePath());
            bottomDialog.dismiss();
        });
        bottomDialog.findViewById(R.id.share_email).setOnClickListener(v -> {
            // The share dialog closes before the email dialog opens.
            bottomDialog.dismiss();
            showEmailDialog();
        });
        bottomDialog.findViewById(R.id.copy_url_to_share).setOnClickListener(v -> {
            // Copies the same zip-first address to the clipboard.
            String url = !TextUtils.isEmpty(report.zipurl) ? report.zipurl : report.pdfurl;
            AppUtils.copyToClipboard("copyUrl", url);
            bottomDialog.dismiss();
        });
    }

    private void showEmailDialog() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_send_email, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(rootView)
                .create();
        EditText emailEdit = rootView.findViewById(R.id.email_edit);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(v -> alertDialog.dismiss());
        rootView.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            String email = emailEdit.getText().toString().trim();
            sendReportEmail(alertDialog, email);
        });
        // A transparent window background lets the layout's own background show.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        // Neither a touch outside nor Back closes the dialog; only the cancel button or a
        // successful send does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // The window width is set after show to three quarters of the screen; a 1080 px screen
        // gives 810 px.
        alertDialog.getWindow().setLayout(AppUtils.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void sendReportEmail(AlertDialog alertDialog, String email) {
        // An address that fails areValidEmails only shows a toast, and the dialog stays open.
        if (!AppUtils.areValidEmails(email)) {
            ToastUtils.showToast(getString(R.string.please_input_valid_email));
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("email", email);
        paramMap.put("orderId", orderId);
        // Sends the address together with the order id from the extras and type 1.
        paramMap.put("type", "1");
        ApiClient.postForm(this, "https://api.app.example/paper/sendReport", paramMap, new DataCallback<Object>() {
            @Override
            public void onSuccess(String msg, Object pageData) {
                // The dialog closes only on success; on failure it stays open so the user can try
                // again.
                ToastUtils.showToast(msg);
                alertDialog.dismiss();
            }
            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress runnable from reposting after the screen is gone.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DeviceInfo.REQUEST_CODE_STORAGE) {
            // Both of the first two results must be granted before the download is retried; any
            // other outcome shows the denied toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndDownload();
            } else {
                ToastUtils.showToast(getString(R.string.permission_denied));
            }
        }
    }

    /**
     * The report travels as a serializable extra; NEW_TASK allows a context that is not an
     * activity to start this screen.
     */
    public static void start(Context context, TempReportModel tempReportModel, String orderId, String url) {
        Intent intent = new Intent(context, WordActivity.class);
        intent.putExtra("temp_report_model", tempReportModel);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
