/*
 * Exercises the report screen for one order. While the order is unpaid, the screen's retries end
 * in the error view. After beans are redeemed and the order is refreshed, tapping the error view
 * loads again and saves a PDF to the app's Downloads folder. The report is then shown, and the
 * share menu's e-mail item mails it. A second test answers from a separate server with a report
 * the screen cannot show, and expects the error view.
 */
package com.privalio.qingteng.kotlin.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.document.DocumentPreviewActivity;
import com.privalio.qingteng.view.ReportDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A report: asked for until it is ready, downloaded, shown, and shared by e-mail. */
public class DocumentPreviewTest extends OrdersTestCase {

    @Test
    public void aReportIsRetriedUntilPaidThenDownloadedShownAndMailed() throws Exception {
        logIn("13800100031");
        String orderId = order("1", "报告论文", 1200).orderId;
        DocumentPreviewActivity preview = Robolectric.buildActivity(DocumentPreviewActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // Unpaid, the report is not there: three retries two seconds apart, then the error view.
        waitUntil(() -> {
            // Each poll advances the main looper's clock by 100 ms, so the delayed retries come
            // due and the wait ends once they are spent.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return preview.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE;
        });

        redeem("QT-BEANS-2000");
        // After redeeming, order/refresh is posted for this order. The tap on the error view then
        // asks again for a report that should now be ready.
        post("order/refresh", "orderId", orderId);
        preview.findViewById(R.id.error_layout).performClick();
        waitUntil(() -> preview.findViewById(R.id.rl_down).getVisibility() == View.VISIBLE);
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "报告论文检测报告.pdf");
        // ISO-8859-1 maps each byte to one char, so the %PDF header is checked on raw bytes with
        // no decoding failure.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the reader's fallback opens the file
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_tip).getVisibility());

        preview.findViewById(R.id.btn_down).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView channels = share.getListView();
        assertEquals(List.of("微信", "QQ好友", "发送邮箱", "下载文档"), List.of(channels.getItemAtPosition(0),
                channels.getItemAtPosition(1), channels.getItemAtPosition(2), channels.getItemAtPosition(3)));
        // The share menu lists four channels in this order. Position 2, 发送邮箱, opens the
        // ReportDialog that asks for an address.
        channels.performItemClick(null, 2, 2);
        ReportDialog mail = (ReportDialog) ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.et_report_email)).setText("me@example.com");
        mail.findViewById(R.id.tv_report_send).performClick();
        waitUntil(preview::isFinishing);
        // The mailed attachment is named after the order id, not after the saved file's title.
        assertEquals("report_" + orderId + ".pdf", server.sentMails().get(0).get("attachment"));
    }

    @Test
    public void aReportOfAnUnknownDocumentTypeShowsTheErrorView() throws Exception {
        // ready serves a success answer with state 1 and a pdfurl path for order 7.
        HttpServer ready = answering("{\"code\":10000,\"msg\":\"成功\",\"data\":{\"title\":\"报告论文\",\"state\":1,"
                + "\"pdfurl\":\"/report/7\"}}");
        try {
            DocumentPreviewActivity preview = Robolectric.buildActivity(DocumentPreviewActivity.class,
                    new Intent().putExtra("orderId", "7")).setup().get();
            waitUntil(() -> preview.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        } finally {
            // ready is stopped in finally with no delay, so the port is released even when the
            // wait fails.
            ready.stop(0);
        }
    }
}
