/*
 * Calls the server's endpoints directly through ApiClient and DownloadManager, with no screen
 * involved. The first test follows one session through the profile, a bean redemption, a file
 * upload, an order paid from beans, the check list and the download of the report PDF. The second
 * test checks two failure answers: a request sent with no saved login, and a login with a wrong
 * verification code. The post helper turns each asynchronous answer into a three-string array, so
 * both tests can compare codes and read data in line.
 */
package com.privalio.qingteng.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.model.CheckListModel;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.MineModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.model.TempReportModel;
import com.privalio.qingteng.model.UploadModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.DownloadCallback;
import com.privalio.qingteng.net.DownloadManager;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.net.UploadCallback;
import com.privalio.qingteng.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The replacement server through the app's own network code (net/ApiClient, net/DownloadManager). */
public class ApiServerTest extends AppTestCase {

    /** POSTs a form through ApiClient; the answer is {code, msg, data as JSON text}. */
    private String[] post(String path, String... params) {
        // Success is recorded as code 10000 because that callback gives no code. A failure keeps
        // its own code and has no data.
        AtomicReference<String[]> answer = new AtomicReference<>();
        ApiClient.postForm(this, "https://api.service.example" + path, params(params), new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                answer.set(new String[]{"10000", message, data});
            }

            @Override
            public void onFailure(Integer code, String message) {
                answer.set(new String[]{String.valueOf(code), message, null});
            }
        });
        // Waits until one of the two callbacks has filled in the answer.
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void aLoginGivesASessionThatPaysAnOrderFromBeansAndGetsItsReport() throws Exception {
        LoginModel login = signIn("13800000003");
        assertFalse(login.ppu.isEmpty());
        // The data string is parsed as MineModel, and its phone number must match the one used to
        // sign in.
        assertEquals("13800000003", JSON.parseObject(post("/mine/home")[2], MineModel.class).userInfo.phonenumber);
        assertEquals("10000", post("/coupon/charge", "code", "QT-BEANS-2000")[0]);

        File paper = File.createTempFile("paper", ".txt");
        // The file opens with 题目 and 作者 lines, and the upload answer must give them back as the
        // title and author fields.
        Files.write(paper.toPath(), ("题目：样本研究\n作者：王五\n" + "实验数据表明样本的变化与条件相关。".repeat(80)).getBytes(StandardCharsets.UTF_8));
        AtomicReference<UploadModel> upload = new AtomicReference<>();
        ApiClient.uploadFile(this, "https://api.service.example/paper/upload", paper, new UploadCallback<UploadModel>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(UploadModel data) {
                upload.set(data);
            }
        });
        waitUntil(() -> upload.get() != null);
        assertEquals("样本研究", upload.get().title);
        assertEquals("王五", upload.get().author);

        // Title, author and content are left empty while the upload's fileId is passed, so the
        // paper is taken from the uploaded file.
        SubmitOrderModel order = JSON.parseObject(post("/paper/submitOrder", "title", "", "author", "", "content", "",
                "fileId", upload.get().fileId, "goodsId", "1")[2], SubmitOrderModel.class);
        assertTrue(order.pay);
        // Worked example: with 2000 beans redeemed and an order costing 60, /user/get must report
        // 1940.
        assertEquals(2000 - order.orderPayInfo.beanCount, JSON.parseObject(post("/user/get")[2]).getIntValue("beanCount"));

        // Row 0 of page 1 must be the order just placed.
        CheckListModel.CheckList row = JSON.parseObject(post("/paper/checkList", "pageNum", "1")[2], CheckListModel.class).listData.get(0);
        assertEquals(order.orderId, row.orderId);
        assertTrue(row.repetition.endsWith("%"));
        TempReportModel report = JSON.parseObject(post("/paper/tempReport", "orderId", order.orderId)[2], TempReportModel.class);
        AtomicReference<String> saved = new AtomicReference<>();
        // The report is saved next to the uploaded paper's temp file. onError writes its message
        // into the same slot, so a failed download turns into a failed file read on the next line.
        DownloadManager.instance.download(RuntimeEnvironment.getApplication(), report.pdfurl, paper.getParent(), new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String path) {
                saved.set(path);
            }

            @Override
            public void onError(String message) {
                saved.set(message);
            }
        });
        waitUntil(() -> saved.get() != null);
        // ISO-8859-1 maps each byte to a single char, so binary content can be read as text for
        // the prefix check.
        assertTrue(new String(Files.readAllBytes(new File(saved.get()).toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void errorAnswers() {
        AppUtils.markDialogShown();
        // Clearing the saved login makes the orderList call go out with no session.
        SessionCache.INSTANCE.saveLogin((LoginModel) null);
        AtomicReference<Integer> code = new AtomicReference<>();
        // Sent with postJson rather than through the form helper, and its failure code must be -2.
        ApiClient.postJson(this, "https://api.appserver.example/paper/orderList", params("pageNum", "1"), new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                code.set(10000);
            }

            @Override
            public void onFailure(Integer failure, String message) {
                code.set(failure);
            }
        });
        waitUntil(() -> code.get() != null);
        assertEquals(-2, (int) code.get());

        assertEquals("10000", post("/user/sendcode", "mobile", "13800000004")[0]);
        // Picks a code that is sure to differ from the one the server sent: 111111 if it sent
        // 000000, otherwise 000000.
        String wrong = server.sentCode("13800000004").equals("000000") ? "111111" : "000000";
        String[] answer = post("/user/login", "type", "MOBILE", "mobile", "13800000004", "code", wrong);
        assertEquals("验证码错误", answer[1]);
        // Only the message is fixed; the code just has to be something other than success.
        assertFalse("10000".equals(answer[0]));
    }
}
