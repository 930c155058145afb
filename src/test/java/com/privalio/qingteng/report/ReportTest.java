/*
 * Tests the reports tab of the main screen from end to end. Orders are created and paid from beans
 * through ApiClient. The main screen is built and switched to tab 1, and the tab's RecyclerView is
 * measured and laid out by hand so that its rows exist to be clicked. From the first row the tests
 * open a check report as PdfActivity or a reduce report as WordActivity, then share it, download
 * it or order more from there. The main and tab fields carry state between helpers, so
 * openReportTab must run before rows, clickInFirstRow or openFirstReport.
 */
package com.privalio.qingteng.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.PayActivity;
import com.privalio.qingteng.activity.PaySucceedActivity;
import com.privalio.qingteng.activity.PdfActivity;
import com.privalio.qingteng.activity.WordActivity;
import com.privalio.qingteng.fragment.ReportFragment;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.model.TempReportModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The reports tab against the replacement server: a paid check's PDF, a reduce's HTML page, sharing, smart reduce. */
public class ReportTest extends AppTestCase {

    /**
     * Both fields are set by openReportTab and read by every helper after it, so that call has to
     * come first.
     */
    private MainActivity main;
    private View tab;

    /** Signs in with 100 beans (a check of goods "1" costs 60 of them here, a reduce of "16" 40). */
    private void signInWithBeans() {
        signIn("13800000006");
        AtomicReference<String> done = new AtomicReference<>();
        ApiClient.postForm(this, "https://api.checker.example/coupon/charge", params("code", "QT-WELCOME-100"), new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                // The callback only records the message. Waiting for it keeps the orders placed
                // later from being sent before the beans are credited.
                done.set(message);
            }

            @Override
            public void onFailure(Integer code, String message) {
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> done.get() != null);
        // Granted up front so that no screen built later has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** A pasted paper of about 1200 characters, ordered and paid from the beans. */
    private SubmitOrderModel paidOrder(String path, String goodsId) {
        StringBuilder paper = new StringBuilder();
        // Fifty sentences, each numbered with its index, make up the body, so no two sentences are
        // alike.
        for (int i = 0; i < 50; i++) {
            paper.append("第").append(i).append("段研究表明样本数据的变化与实验条件密切相关。");
        }
        AtomicReference<SubmitOrderModel> order = new AtomicReference<>();
        // The path picks the order kind (submitOrder for a check, submitReduceOrder for a reduce)
        // and goodsId picks the product. The title becomes 论文 plus goodsId, for example 论文1 for
        // goods 1.
        ApiClient.postForm(this, "https://api.appserver.example/paper/" + path, params("title", "论文" + goodsId, "author", "张三",
                "content", paper.toString(), "fileId", "0", "goodsId", goodsId), new DataCallback<SubmitOrderModel>() {
            @Override
            public void onSuccess(String message, SubmitOrderModel data) {
                order.set(data);
            }

            @Override
            public void onFailure(Integer code, String message) {
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> order.get() != null);
        // The order must come back with pay set, because the callers go on to list and open it as
        // a paid order.
        assertTrue(order.get().pay);
        return order.get();
    }

    /** The main screen on the reports tab, once the tab's list has loaded. */
    private void openReportTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Index 1 is the reports tab. Its ReportFragment is looked up among the attached fragments
        // after the switch.
        tabs.getTabAt(1).select();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) tab = f.getView();
        }
        // The wait ends on either outcome: rows in the adapter, or the state view that shows when
        // the list is empty, which the first test relies on.
        waitUntil(() -> rows().getAdapter().getItemCount() > 0 || tab.findViewById(R.id.state_view).getVisibility() == View.VISIBLE);
        // A refresh still under way would swallow the one that the next tab switch asks for.
        awaitCalls(false);
    }

    private RecyclerView rows() {
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        // The RecyclerView is measured and laid out by hand at 1080 by 1920 so that it creates the
        // row views that getChildAt needs. This runs on every call, so rows that arrived since the
        // last call get laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void clickInFirstRow(int id) {
        // Only the first laid-out row is used.
        rows().getChildAt(0).findViewById(id).performClick();
    }

    private PdfActivity openPdfReport() {
        // A check of goods 1 is paid before the tab opens, so the tab's first load already
        // includes that row.
        paidOrder("submitOrder", "1");
        openReportTab();
        return openFirstReport();
    }

    private PdfActivity openFirstReport() {
        // The row must carry the title 论文1 that paidOrder gives goods 1.
        assertTrue(visibleTexts(rows()).contains("论文1"));
        clickInFirstRow(R.id.text_get_report);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, PdfActivity.class);
    }

    /**
     * Clicks inside whichever dialog was shown last and returns that dialog, so the caller can
     * keep using it after the click.
     */
    private static Dialog clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void theTabShowsNoReportUntilAPaidCheckThenItsPdf() {
        signInWithBeans();
        openReportTab();
        // With no paid order yet, the empty state view is showing.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.state_view).getVisibility());
        paidOrder("submitOrder", "1");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Switching away and back makes the tab refresh. openReportTab already waited out its own
        // refresh, so this one is not swallowed.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        waitUntil(() -> rows().getAdapter().getItemCount() > 0);
        // The new row must show a figure ending in %.
        assertTrue(visibleTexts(rows()).stream().anyMatch(text -> text.endsWith("%")));

        PdfActivity pdf = openFirstReport();
        TempReportModel report = (TempReportModel) pdf.getIntent().getSerializableExtra("temp_report_model");
        // The PDF link must point at the test server's /files/ path, so the download below is
        // served by that server.
        assertTrue(report.pdfurl.startsWith(server.baseUrl() + "/files/"));
        waitUntil(() -> DownloadManager.instance.isDownloaded(report.pdfurl));
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdf_container).getVisibility());
        // The cached file must begin with the PDF signature %PDF.
        assertTrue(new String(readAll(DownloadManager.instance.getCachedFile(report.pdfurl))).startsWith("%PDF"));
    }

    @Test
    public void aReduceReportOpensAsAPageAndSharesItsZip() throws Exception {
        signInWithBeans();
        SubmitOrderModel order = paidOrder("submitReduceOrder", "16");
        openReportTab();
        clickInFirstRow(R.id.text_get_report);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        WordActivity word = next(main, WordActivity.class);
        WebView page = word.findViewById(R.id.web_view);
        // A reduce report loads as an HTML page named after the order id; for example, order 42
        // gives /html/qingteng_42.html.
        assertEquals(server.baseUrl() + "/html/qingteng_" + order.orderId + ".html", shadowOf(page).getLastLoadedUrl());

        word.findViewById(R.id.share_button).performClick();
        // The dialog may show up a little after the click, so the wait checks both that a dialog
        // exists and that it holds the e-mail choice.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_email) != null);
        clickInDialog(R.id.share_email);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.email_edit)).setText("reader@example.com");
        clickInDialog(R.id.confirm_btn);
        // The mail goes out asynchronously. Exactly one must be recorded, with a zip attachment
        // named after the order id.
        waitUntil(() -> server.sentMails().size() == 1);
        assertEquals("report_" + order.orderId + ".zip", server.sentMails().get(0).get("attachment"));
    }

    @Test
    public void sharingAPdfReport() {
        signInWithBeans();
        PdfActivity pdf = openPdfReport();
        TempReportModel report = (TempReportModel) pdf.getIntent().getSerializableExtra("temp_report_model");
        waitUntil(() -> DownloadManager.instance.isDownloaded(report.pdfurl));

        pdf.findViewById(R.id.share_btn).performClick();
        clickInDialog(R.id.copy_share);
        ClipboardManager clipboard = (ClipboardManager) pdf.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy choice puts the PDF link itself on the clipboard.
        assertEquals(report.pdfurl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pdf.findViewById(R.id.share_btn).performClick();
        clickInDialog(R.id.wx_share);
        // No WeChat client is installed in this test, so the WeChat choice only shows a toast.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        pdf.findViewById(R.id.share_btn).performClick();
        clickInDialog(R.id.qq_share);
        // Nothing is asserted for the QQ choice.
        waitUntil(() -> true);

        pdf.findViewById(R.id.share_btn).performClick();
        clickInDialog(R.id.email_share);
        // Submitting with the address field still empty must show the e-mail hint and send
        // nothing. The same dialog is then filled in and submitted again.
        Dialog email = clickInDialog(R.id.submit_btn);
        assertEquals(pdf.getString(R.string.email_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.sentMails().size());
        ((EditText) email.findViewById(R.id.email_et)).setText("reader@example.com");
        email.findViewById(R.id.submit_btn).performClick();
        // The dialog closing marks the send as finished; the mail count and the toast are checked
        // only after that.
        waitUntil(() -> !email.isShowing());
        assertEquals(1, server.sentMails().size());
        assertTrue(server.sentMails().get(0).get("attachment").toString().endsWith(".pdf"));
        assertEquals("报告已发送至 reader@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSmartReduceIsPaidWithBeansThenAsksForPayment() {
        signInWithBeans();
        PdfActivity pdf = openPdfReport();
        // Going by the costs in signInWithBeans' comment, 100 beans minus 60 for the check leaves
        // 40, which pays this step from beans. The smart reduce from the row afterwards then has
        // to go to PayActivity.
        pdf.findViewById(R.id.join_check).performClick();
        waitUntil(() -> shadowOf(pdf).peekNextStartedActivity() != null);
        next(pdf, PaySucceedActivity.class);

        // The main screen held in main is reused; rows() lays out its list again before the click.
        clickInFirstRow(R.id.text_smart_reduce);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, PayActivity.class);
    }

    @Test
    public void aFailedDownloadIsReportedOnce() {
        signInWithBeans();
        paidOrder("submitOrder", "1");
        openReportTab();
        clickInFirstRow(R.id.text_get_report);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The server is stopped after the intent is queued but before PdfActivity is built, so the
        // download that the screen starts fails.
        server.stop();
        // The toast count is taken before the screen exists, so the assertion below shows that the
        // failed download produced exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        PdfActivity pdf = next(main, PdfActivity.class);
        // The progress bar going away marks the download attempt as over.
        waitUntil(() -> pdf.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private static byte[] readAll(java.io.File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // An IOException becomes an assertion failure, so the callers need not declare it.
            throw new AssertionError(e);
        }
    }
}
