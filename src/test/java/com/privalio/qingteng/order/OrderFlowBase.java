/*
 * Shared helpers for the order tests, built on AppTestCase. text makes pasted content of an exact
 * length, and docx writes a minimal Word file the upload screen can read. pastedOrder creates an
 * unpaid order through ApiClient and blocks until a callback fires; it needs a signed-in session,
 * and it turns a failure into an AssertionError on the test thread. row lays a RecyclerView out so
 * that a given position has a bound view holder.
 */
package com.privalio.qingteng.order;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.GoodsRepository;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.util.FileUtils;
import com.privalio.qingteng.wxapi.WxHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Helpers of the order-flow tests: a paper on the device, orders made through the app's network code, list rows. */
public abstract class OrderFlowBase extends AppTestCase {

    /** A pasted paper text of the given length. */
    protected static String text(int length) {
        // Repeats an 11-character phrase until the text is long enough, then cuts it to exactly
        // length. text(0) is empty, and text(1200) ends mid-phrase.
        StringBuilder b = new StringBuilder();
        while (b.length() < length) {
            b.append("论文正文内容用于检测。");
        }
        // The cut is needed because the loop can overshoot by up to 10 characters.
        return b.substring(0, length);
    }

    /** Writes a .docx (title line, author line, 1200 characters) under external storage, e.g. "Download/paper.docx". */
    protected static File docx(String relativePath) throws IOException {
        // The file goes under the external storage root, so tests that need the app to find it set
        // the storage state to mounted.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates any missing parent directories; the result is ignored.
        file.getParentFile().mkdirs();
        // Three paragraphs: a 4-character title, a 5-character author line and 1200 body
        // characters, which the upload form counts as 4 + 5 + 1200 = 1209.
        String xml = "<w:document><w:body><w:p><w:r><w:t>论文题目</w:t></w:r></w:p><w:p><w:r><w:t>作者：张三</w:t></w:r></w:p>"
                + "<w:p><w:r><w:t>" + text(1200) + "</w:t></w:r></w:p></w:body></w:document>";
        // Closing the zip writes its central directory; without that the file is not a valid
        // archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** An unpaid order for pasted text, made as TextCheckActivity makes it (needs signIn). */
    protected SubmitOrderModel pastedOrder(String title) {
        // Holds either the model or an AssertionError, so one reference signals both that a
        // callback ran and how it ended; null means no callback yet.
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.postForm(this, "https://api.app.example/paper/submitOrder",
                params("title", title, "author", "张三", "content", text(300), "fileId", "0", "goodsId", "16"),
                new DataCallback<SubmitOrderModel>() {
                    @Override
                    public void onSuccess(String message, SubmitOrderModel data) {
                        result.set(data);
                    }

                    @Override
                    public void onFailure(Integer code, String message) {
                        // Stored rather than thrown here, so the test thread rethrows it after the
                        // wait.
                        result.set(new AssertionError(code + " " + message));
                    }
                });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        // If onSuccess delivered null data, result would stay null and the wait above would not
        // end.
        return (SubmitOrderModel) result.get();
    }

    /** The row at the position, after laying the list out as the screen would. */
    protected static View row(RecyclerView list, int position) {
        // A 1080-pixel width and a 50000-pixel height let every row of these short lists be laid
        // out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50000);
        // A position that was never bound gives a null holder, and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
