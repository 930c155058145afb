/*
 * Shows a report PDF for one check order and offers ways to share it. initView checks the report
 * and check-list extras; once storage permission is held, loadPdf either opens the cached file or
 * downloads it, and showPdf renders it with this activity as the page, load and error listener.
 * Sharing downloads the report's zip first when it has one, then opens a bottom sheet offering QQ,
 * a local file through WxHelper, an email sent by the server, or copying the URL. localPdfFile and
 * zipFile, set by showPdf and by the zip download, are the files that sheet shares.
 */
package com.privalio.qingteng.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.DeviceInfo;
import com.privalio.qingteng.util.FileUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.OrderSubmitter;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.CheckListModel;
import com.privalio.qingteng.model.TempReportModel;
import com.privalio.qingteng.net.DownloadManager;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DownloadCallback;
import com.privalio.qingteng.qq.QqLoginManager;
import com.privalio.qingteng.views.BottomDialog;
import com.privalio.qingteng.wxapi.WxHelper;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PdfActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private PDFView pdfView;
    private Button orderButton;
    private View pdfContainer;
    private ProgressBar progressBar;

    private String orderId;
    private TempReportModel report;
    private File localPdfFile;
    private File zipFile;
    private CheckListModel.CheckList checkItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void initView() {
        report = (TempReportModel) getIntent().getSerializableExtra("temp_report_model");
        checkItem = (CheckListModel.CheckList) getIntent().getSerializableExtra("CHECK_LIST");
        // Without a PDF URL or the check item nothing can be shown, so the screen closes; the
        // early return leaves pdfView null, which onDestroy checks for.
        if (report == null || TextUtils.isEmpty(report.pdfurl) || checkItem == null) {
            finish();
            return;
        }
        orderId = checkItem.orderId;
        headView.getTitleView().setText("" + report.title);
        progressBar = findViewById(R.id.progress_bar);
        pdfView = findViewById(R.id.pdf_view);
        pdfContainer = findViewById(R.id.pdf_container);
        orderButton = findViewById(R.id.join_check);

        progressBar.setVisibility(View.VISIBLE);
        // The order button appears only for type 0 items whose goodsidStr is present and not "-1".
        if (checkItem.type == 0 && (!TextUtils.isEmpty(checkItem.goodsidStr)) && (!checkItem.goodsidStr.equals("-1"))) {
            orderButton.setVisibility(View.VISIBLE);
            orderButton.setOnClickListener(v -> OrderSubmitter.submitReduceOrder(this, checkItem.title, checkItem.author, checkItem.fileIdStr, checkItem.goodsidStr));
        }
        // The PDF is saved under the app directory, so loading waits for storage permission;
        // onRequestPermissionsResult resumes it once granted.
        if (DeviceInfo.hasStoragePermission(this)) {
            loadPdf();
        } else {
            DeviceInfo.requestStoragePermission(this);
        }
        findViewById(R.id.share_btn).setOnClickListener(v -> onShareClicked());
    }

    private void downloadZip() {
        String saveDir = FileUtils.getAppDirectory().getAbsolutePath();
        DownloadManager.instance.download(this, report.zipurl, saveDir, new DownloadCallback() {
            @Override
            public void onStart() {
                Logger.logError("onStart");
            }

            @Override
            public void onProgress(float progress) {
                Logger.logError("downloadProgress: " + progress);
                // Progress is scaled and truncated to a percentage on the dialog opened by
                // showLoadingWithFlag below; e.g. 0.427 becomes "42%".
                LoadingDialogUtils.updateMessage((int) (progress * 100) + "%");
            }

            @Override
            public void onSuccess(String saveFile) {
                Logger.logError("onFinish: " + saveFile);
                LoadingDialogUtils.dismiss();
                // Kept so the WxHelper share option sends the zip rather than the PDF.
                zipFile = new File(saveFile);
                showShareSheet();
            }

            @Override
            public void onError(String message) {
                Logger.logError("onError: " + message);
                ToastUtils.showToast(message);
                LoadingDialogUtils.dismiss();
            }
        });
        LoadingDialogUtils.showLoadingWithFlag(this, true);
    }

    private void loadPdf() {
        // A URL already downloaded is reused from the cache instead of being fetched again.
        if (DownloadManager.instance.isDownloaded(report.pdfurl)) {
            showPdf(DownloadManager.instance.getCachedFile(report.pdfurl));
        } else {
            downloadPdf(report.pdfurl);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of a QQ share
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqLoginManager.instance.getShareListener());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pdfView is still null when initView finished early.
        if (pdfView != null) {
            pdfView.recycle();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        Logger.logError("loadComplete: " + nbPages);
        // The progress bar also serves as the download indicator, so it is hidden once rendering
        // finishes or, in onPageError, when a page fails.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Logger.logError("onPageChanged: " + page + ", " + pageCount);
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Logger.logError("onPageError: " + t.getLocalizedMessage());
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showEmailDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_report_share, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        EditText emailEdit = contentView.findViewById(R.id.email_et);
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.submit_btn).setOnClickListener(v -> sendReportEmail(dialog, emailEdit.getText().toString().trim()));

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Set after show() so the dialog's own window sizing does not replace it; on a
        // 1080-pixel-wide screen the width is 1080 * 3 / 4 = 810.
        dialog.getWindow().setLayout(AppUtils.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showShareSheet() {
        BottomDialog dialog = new BottomDialog(this);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        dialog.setContentView(layout);
        dialog.show();

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.qq_share).setOnClickListener(v -> {
            // When the report has a zip, the QQ share sends the zip's URL and name; otherwise it
            // sends the PDF's.
            String pdfName = !TextUtils.isEmpty(report.zipurl) ? report.title + ".zip" : report.title + ".pdf";
            String pdfUrl = !TextUtils.isEmpty(report.zipurl) ? report.zipurl : report.pdfurl;
            QqLoginManager.instance.shareToQq(this, "来自示例论文查重的文档", pdfName, pdfUrl);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.wx_share).setOnClickListener(v -> {
            // Prefers the downloaded zip, then the rendered PDF; if neither file exists the sheet
            // just closes.
            if (zipFile != null) {
                WxHelper.shareFile(this, report.title + ".zip", zipFile.getAbsolutePath());
            } else if (localPdfFile != null) {
                WxHelper.shareFile(this, report.title + ".pdf", localPdfFile.getAbsolutePath());
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.email_share).setOnClickListener(v -> {
            dialog.dismiss();
            showEmailDialog();
        });
        dialog.findViewById(R.id.copy_share).setOnClickListener(v -> {
            String pdfUrl = !TextUtils.isEmpty(report.zipurl) ? report.zipurl : report.pdfurl;
            AppUtils.copyToClipboard("copyUrl", pdfUrl);
            dialog.dismiss();
        });
    }

    private void onShareClicked() {
        // A report with a zip URL downloads the zip first, and the sheet opens from that
        // download's onSuccess; otherwise the sheet opens at once.
        if (!TextUtils.isEmpty(report.zipurl)) {
            downloadZip();
        } else {
            showShareSheet();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DeviceInfo.REQUEST_CODE_STORAGE) {
            // Loads only when the first two results are both granted; any other outcome shows a
            // toast and closes the screen, since the PDF cannot be stored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                loadPdf();
            } else {
                ToastUtils.showToast(getString(R.string.permission_denied_tips));
                finish();
            }
        }
    }

    private void sendReportEmail(AlertDialog dialog, String email) {
        // An invalid address keeps the dialog open and sends nothing.
        if (!AppUtils.areValidEmails(email)) {
            ToastUtils.showToast(getString(R.string.email_tips));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("orderId", orderId);
        // The server mails the report for orderId; the dialog closes only on success, so after a
        // failure the address is still there for another try.
        params.put("type", "0");
        ApiClient.postForm(this, "https://api.checker.example/paper/sendReport", params, new DataCallback<Object>() {
            @Override
            public void onSuccess(String tips, Object model) {
                ToastUtils.showToast(tips);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    private void downloadPdf(String url) {
        String saveDir = FileUtils.getAppDirectory().getAbsolutePath();
        DownloadManager.instance.download(this, url, saveDir, new DownloadCallback() {
            @Override
            public void onStart() {
                Logger.logError("onStart");
            }

            @Override
            public void onProgress(float progress) {
                Logger.logError("downloadProgress: " + progress);
                // Fills the same bar that loadComplete later hides; e.g. 0.5 sets it to 50.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onSuccess(String saveFile) {
                Logger.logError("onFinish: " + saveFile);
                showPdf(new File(saveFile));
            }

            @Override
            public void onError(String message) {
                Logger.logError("onError: " + message);
                ToastUtils.showToast(message);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showPdf(File file) {
        pdfContainer.setVisibility(View.VISIBLE);
        // Remembered for the WxHelper share when no zip was downloaded.
        localPdfFile = file;
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.defaultPage(0);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(10);
        configurator.onPageError(this);
        // load() comes last so the start page, listeners, scroll handle and 10-unit page spacing
        // set above all apply.
        configurator.load();
    }
}
