/*
 * Covers three ways a paper reaches a check order. A .docx can be shared into
 * PaperReceiveActivity, a file can be picked in PaperFileListActivity from external storage, or
 * text can be pasted from the clipboard into TextCheckActivity. Each test logs in or out and
 * builds the screen with the extras it reads. It then checks the title, author and count fields
 * and follows the order to payment, to the picker's result or to the login screen. Two nested
 * classes feed the picker: a MediaScannerConnection shadow that reports each path at once, and a
 * content provider serving the media files table.
 */
package com.privalio.qingteng.kotlin.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.R;
import com.privalio.qingteng.common.ParamUtils;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.ui.filelist.PaperFileListActivity;
import com.privalio.qingteng.ui.goods.GoodsListActivity;
import com.privalio.qingteng.ui.login.LoginActivity;
import com.privalio.qingteng.ui.paper.PaperCheckActivity;
import com.privalio.qingteng.ui.paper.PaperReceiveActivity;
import com.privalio.qingteng.ui.pay.PayActivity;
import com.privalio.qingteng.ui.pay.PaySuccessActivity;
import com.privalio.qingteng.ui.textcheck.TextCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A paper to check: shared into the app, picked on the phone, or pasted; then ordered and paid. */
public class PaperCheckTest extends OrdersTestCase {

    /** A .docx with a title line, an author line and a body of the given length. */
    static byte[] docx(String title, int length) throws IOException {
        // Only word/document.xml is written, with three paragraphs: the title, the line 作者：张三 and
        // body(length). length therefore counts body characters only.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            // The entry is written as UTF-8, so the Chinese text reads back as the same
            // characters.
            zip.write(("<w:document><w:body><w:p><w:r><w:t>" + title + "</w:t></w:r></w:p><w:p><w:r><w:t>作者：张三</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>" + body(length) + "</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * The bytes are registered under a content URI on the shadow content resolver, so opening that
     * URI's stream returns them. The encoded name is the last path segment, which the check screen
     * shows as the file name.
     */
    private static Uri shared(String name, byte[] data) {
        Uri uri = Uri.parse("content://com.example.files/share/" + Uri.encode(name));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        return uri;
    }

    @Test
    public void aSharedDocumentIsUploadedOrderedAndAlipayLeavesItUnpaid() throws Exception {
        logIn("13800100001");
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .putExtra(Intent.EXTRA_STREAM, shared("毕业论文.docx", docx("毕业论文题目", 1200)));
        // The manifest must list PaperReceiveActivity as a handler of ACTION_SEND for the .docx
        // MIME type. The package manager resolves the query the way a share sheet would.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0).stream()
                .anyMatch(handler -> handler.activityInfo.name.equals(PaperReceiveActivity.class.getName())));
        PaperReceiveActivity receive = Robolectric.buildActivity(PaperReceiveActivity.class, share).setup().get();
        // The receiving screen forwards to the goods list, and choosing a goods opens the check
        // screen with the shared file.
        GoodsListActivity goods = next(receive, GoodsListActivity.class);
        row(goods, R.id.rv_list, "本科论文查重").performClick();
        PaperCheckActivity check = next(goods, PaperCheckActivity.class);
        waitUntil(() -> "毕业论文题目".equals(((EditText) check.findViewById(R.id.et_title)).getText().toString()));
        assertEquals("张三", ((EditText) check.findViewById(R.id.et_author)).getText().toString());
        // 1211 is 6 title characters plus the 5 of 作者：张三 plus the 1200-character body, so all
        // three paragraphs are counted.
        assertTrue(texts(check).containsAll(List.of("毕业论文.docx", check.getString(R.string.file_content_num, 1211))));

        check.findViewById(R.id.tv_upload_file_check).performClick();
        // The upload and order answers arrive asynchronously, so next is used only once check has
        // started a screen.
        waitUntil(() -> started(check) != null);
        PayActivity pay = next(check, PayActivity.class);
        // The pay screen shows the goods with its rate, the title, and the price 6.00 for this
        // order.
        assertTrue(texts(pay).containsAll(List.of("本科论文查重 (3元/千字)", "毕业论文题目", pay.getString(R.string.real_price, "6.00"))));

        // Alipay's stand-in answers unpaid: the screen stays, nothing opens.
        pay.findViewById(R.id.rl_zhifubao_pay).performClick();
        // The Alipay row is chosen before tv_pay, so the payment goes through that channel.
        pay.findViewById(R.id.tv_pay).performClick();
        // answered waits for this screen's loading dialog to close. settle then lets a result
        // posted from another thread reach the main thread before the check that nothing started.
        answered(pay);
        settle();
        assertNull(started(pay));
        // Back asks first; leaving closes the screen.
        pay.onBackPressed();
        // The latest dialog is the one Back opened; its title is found among the texts of its
        // decor view.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains(pay.getString(R.string.pay_quite_dialog_title)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pay.isFinishing());
    }

    /** The system's media scanner: reports each path scanned. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        /**
         * The callback runs synchronously for each path with a null URI, so code waiting for the
         * scan goes on at once. mimeTypes is not read.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    /** MediaStore's files table: the files in external storage's Download and QQ folders, matched by the first LIKE argument (a path prefix). */
    public static class MediaStoreFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection. Each row supplies six values in a fixed
            // order (id, path, MIME type, size, modified seconds, name without extension), so the
            // projection must name six columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // listFiles returns null for a missing folder, which the filter drops. Subfolders are
            // not walked.
            File[] files = Stream.of("Download", "Tencent/QQfile_recv")
                    .map(dir -> new File(Environment.getExternalStorageDirectory(), dir).listFiles())
                    .filter(Objects::nonNull).flatMap(Arrays::stream).toArray(File[]::new);
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getPath(), name = files[i].getName();
                // Only the first selection argument is used, with its % wildcards removed, as a
                // path prefix. args must therefore hold at least one element.
                if (path.startsWith(args[0].replace("%", ""))) {
                    // The id is the index plus one, so ids start at 1 in folder order. The name is
                    // cut at its last dot, so every listed file needs an extension.
                    cursor.addRow(new Object[]{i + 1, path, "application/msword", files[i].length(), files[i].lastModified() / 1000,
                            name.substring(0, name.lastIndexOf('.'))});
                }
            }
            return cursor;
        }

        /**
         * The provider answers queries only: nothing is inserted, deleted or updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    @Config(shadows = ScanningMediaScanner.class)
    public void aFilePickedOnThePhoneIsUploadedAndCanBeRemoved() throws Exception {
        logIn("13800100002");
        // One file goes in Download and one in QQfile_recv, the two folders the provider lists.
        File paper = new File(Environment.getExternalStorageDirectory(), "Download/开题报告.docx");
        paper.getParentFile().mkdirs();
        Files.write(paper.toPath(), docx("开题报告", 1500));
        File received = new File(Environment.getExternalStorageDirectory(), "Tencent/QQfile_recv/好友发来的.docx");
        received.getParentFile().mkdirs();
        Files.write(received.toPath(), docx("好友发来的", 800));
        // The provider is registered under the authority media, so the picker's MediaStore queries
        // reach MediaStoreFiles.
        Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
        PaperCheckActivity check = Robolectric.buildActivity(PaperCheckActivity.class,
                new Intent().putExtra("goodsId", "1").putExtra("goodsTitle", "本科论文查重")).setup().get();

        check.findViewById(R.id.tv_upload_file_select).performClick();
        Intent pick = shadowOf(check).getNextStartedActivity();
        PaperFileListActivity files = Robolectric.buildActivity(PaperFileListActivity.class, pick).setup().get();
        // Layout comes first, so the pager creates its pages and the first page's fragment has a
        // view to search.
        layOut(files);
        // The picker offers five source tabs.
        assertEquals(5, ((TabLayout) files.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = files.findViewById(R.id.viewPager);
        View phoneTab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View picked = row(files, phoneTab, R.id.rv_list_file, "开题报告");
        // A QQ file that the media index lists too is shown once.
        RecyclerView list = phoneTab.findViewById(R.id.rv_list_file);
        // The QQ file can come both from the folder and from the media index, yet exactly one row
        // starting with its name may show.
        assertEquals(1, IntStream.range(0, list.getChildCount())
                .filter(i -> visibleTexts(list.getChildAt(i)).stream().anyMatch(text -> text.startsWith("好友发来的"))).count());
        picked.performClick();
        // Tapping a row sets it as the result and finishes the picker.
        assertTrue(files.isFinishing());

        // The picker's result is delivered to check for the pick request, as on a return from the
        // picker.
        shadowOf(check).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        waitUntil(() -> "开题报告".equals(((EditText) check.findViewById(R.id.et_title)).getText().toString()));
        assertEquals("开题报告.docx", ((TextView) check.findViewById(R.id.tv_upload_file_name)).getText().toString());

        // Removing the file shows the upload area again and clears the title that was filled from
        // the file.
        check.findViewById(R.id.iv_delete_file).performClick();
        assertEquals(View.VISIBLE, check.findViewById(R.id.rl_file_upload_area).getVisibility());
        assertEquals("", ((EditText) check.findViewById(R.id.et_title)).getText().toString());
    }

    @Test
    public void loggedOutTheUploadFailsResumesAfterLoginAndAMissingTitleIsAskedFor() throws Exception {
        // The test starts logged out, with ParamUtils' params cleared and storage granted. The
        // file given as EXTRA_URI then draws the 请先登录 toast instead of uploading.
        AppService.Companion.getLoginService().loginOut();
        ParamUtils.INSTANCE.clearParams();
        grantStorage();
        PaperCheckActivity check = Robolectric.buildActivity(PaperCheckActivity.class, new Intent().putExtra("goodsId", "1")
                .putExtra("EXTRA_URI", shared("综述.docx", docx("文献综述", 1200)))).setup().get();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        check.findViewById(R.id.tv_upload_file_check).performClick();
        // The login screen is started from the application context, not from check.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Logging in through the service resumes the upload, and the title comes back from the
        // file.
        logIn("13800100003");
        EditText title = check.findViewById(R.id.et_title);
        waitUntil(() -> "文献综述".equals(title.getText().toString()));

        // With an empty title, the check button only toasts upload_file_title and starts nothing.
        title.setText("");
        check.findViewById(R.id.tv_upload_file_check).performClick();
        assertEquals(check.getString(R.string.upload_file_title), ShadowToast.getTextOfLatestToast());
        assertNull(started(check));
    }

    @Test
    public void pastedTextIsOfferedFromTheClipboardCountedAndPaidWithBeans() {
        logIn("13800100004");
        redeem("QT-BEANS-2000");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The 1200-character clip is in place before the screen opens. The dialog offering it is
        // accepted below, and the counter then shows 1200.
        clipboard.setPrimaryClip(ClipData.newPlainText("paper", body(1200)));
        // minwords and maxwords bound the accepted length, and 1200 lies between 1000 and 150000.
        TextCheckActivity textCheck = Robolectric.buildActivity(TextCheckActivity.class, new Intent().putExtra("goodsId", "1")
                .putExtra("goodsTitle", "本科论文查重").putExtra("minwords", "1000").putExtra("maxwords", "150000")).setup().get();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(textCheck).contains(textCheck.getString(R.string.file_content_num, 1200)));

        ((EditText) textCheck.findViewById(R.id.et_title)).setText("粘贴的论文");
        ((EditText) textCheck.findViewById(R.id.et_author)).setText("李四");
        textCheck.findViewById(R.id.tv_paper_check).performClick();
        // With beans redeemed, the order is paid at submission. The text screen finishes and the
        // success screen starts from the application context.
        waitUntil(textCheck::isFinishing);
        PaySuccessActivity done = nextFromApp(PaySuccessActivity.class);
        assertTrue(texts(done).containsAll(List.of("支付方式：青豆", "支付金额：60")));
        // The success screen's loading dialog closing means its request was answered. The last
        // toast must then not be the missing-order message.
        answered(done);
        assertNotEquals("订单不存在", ShadowToast.getTextOfLatestToast()); // /pay/success asked about this order
    }
}
