/*
 * Runs the share package's three kinds through ShareBase.createShareInstance, each on its own bare
 * Activity: an e-mail share of a paid order's report, a file saved into Downloads, and a QQ link
 * share. The progress manager records each callback as a string in states. That list is shared by
 * all three shares, but only the QQ step checks it. Before any share, the test signs in, hands the
 * ppu to the login service found through ARouter, redeems beans and submits an order, so the
 * e-mail share has an order id to send.
 */
package com.privalio.qingteng.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.R;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.model.UserLoginInfo;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.service.login.ILoginService;
import com.privalio.qingteng.share.ShareBase;
import com.privalio.qingteng.share.ShareProgressManager;
import com.privalio.qingteng.share.model.ShareInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The share package started through ShareBase.createShareInstance: e-mail, saving the file, QQ. */
public class SharePackageTest extends AppTestCase {

    /**
     * Filled by the handler below in the order the callbacks arrive; the send and error entries
     * include the platform name.
     */
    private final List<String> states = new ArrayList<>();

    /**
     * One manager serves every share in the test, so states builds up across all of them.
     */
    private final ShareProgressManager progress = new ShareProgressManager(new ShareProgressManager.ShareProgressHandler() {
        @Override
        public void onPrepareData(ShareProgressManager.ProgressEvent event) {
            states.add("prepare");
        }

        @Override
        public void onShareSend(ShareProgressManager.ProgressEvent event) {
            states.add("send " + event.getSharePlatform());
        }

        @Override
        public void onReceiveResult(ShareProgressManager.ProgressEvent event) {
            states.add("result");
        }

        @Override
        public void onShareCancel(ShareProgressManager.ProgressEvent event) {
            states.add("cancel");
        }

        @Override
        public void onShareError(ShareProgressManager.ProgressEvent event) {
            states.add("error " + event.getSharePlatform());
        }
    });

    /**
     * A new bare Activity for each share, because the e-mail and file shares are waited on until
     * their host is finishing.
     */
    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachKindShares() throws Exception {
        // The share package belongs to the Kotlin screens, which keep their own login.
        String ppu = signIn("13800000016").ppu;
        // The ppu from the app's own sign-in is passed to loginresult, so the share screens act
        // for the same user.
        ARouter.getInstance().navigation(ILoginService.class).loginresult(new UserLoginInfo(false, ppu, null));
        AtomicReference<SubmitOrderModel> order = new AtomicReference<>();
        AtomicReference<String> redeemed = new AtomicReference<>();
        ApiClient.postForm(this, "https://api.checker.example/coupon/charge", params("code", "QT-BEANS-500"), new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                redeemed.set(message);
            }

            @Override
            public void onFailure(Integer code, String message) {
                throw new AssertionError(message);
            }
        });
        // The order is submitted only after the beans are credited.
        waitUntil(() -> redeemed.get() != null);
        ApiClient.postForm(this, "https://api.app.example/paper/submitOrder", params("title", "论文", "author", "李四",
                "content", "研究表明样本数据的变化与实验条件密切相关。".repeat(50), "fileId", "0", "goodsId", "1"),
                new DataCallback<SubmitOrderModel>() {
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

        ShareInfoBean mail = new ShareInfoBean();
        // The extra info joins the order id and 0 with ###; for example, order 42 gives 42###0.
        mail.setExtraInfo(order.get().orderId + "###0");
        Activity host = screen();
        ShareBase.createShareInstance(host, mail, ShareBase.PLATFORM_EMAIL, progress).shareTo();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_report_email)).setText("reader@example.com");
        dialog.findViewById(R.id.tv_report_send).performClick();
        // Sending finishes the host activity. The toast and the recipient recorded by the server
        // are checked only after that.
        waitUntil(host::isFinishing);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("reader@example.com", server.sentMails().get(0).get("to"));

        File report = File.createTempFile("report", ".pdf");
        // A small file that starts with the PDF header is all the save step gets.
        Files.write(report.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        ShareInfoBean file = new ShareInfoBean();
        file.setFilePath(report.getPath());
        // The content field becomes the saved file's name, as the Downloads check below shows.
        file.setContent("检测报告.pdf");
        Activity saver = screen();
        ShareBase.createShareInstance(saver, file, ShareBase.FILE_DOWNLOAD, progress).shareTo();
        // Saving also finishes its host, which marks the copy as done.
        waitUntil(saver::isFinishing);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "检测报告.pdf");
        assertTrue(saved.isFile());

        ShareInfoBean link = new ShareInfoBean();
        link.setTitle("检测报告");
        link.setUrl(server.baseUrl() + "/");
        ShareBase.createShareInstance(screen(), link, ShareBase.PLATFORM_QQ, progress).shareTo();
        // Waiting for a size of two and then checking both entries means the list holds exactly
        // the qq send and the qq error. The two earlier shares recorded nothing in it.
        waitUntil(() -> states.size() == 2);
        assertTrue(states.containsAll(List.of("send qq", "error qq")));
    }
}
