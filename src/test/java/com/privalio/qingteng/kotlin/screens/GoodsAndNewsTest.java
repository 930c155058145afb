/*
 * Opens the goods list with two intents. One filters by type and source; the other is shaped like
 * a shared file, and the test checks that its extras and data reach the check screen a tap starts.
 * The news test loads a first page of ten articles, pulls up for three more, and follows a row on
 * the second page to the web view with a URL on the local test server.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.goods.GoodsListActivity;
import com.privalio.qingteng.ui.news.NewsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The goods list (/goods/list by type and source) and the news list (/news/list, paged); a tap follows the row's jump. */
public class GoodsAndNewsTest extends ScreenTestCase {

    @Test
    public void goodsOfTheTypesAndSourceOpenTheCheckWithTheScreensExtras() {
        // Type 1 with source reduce must list three goods: the reduce offerings but not the check
        // product.
        Intent reduce = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("type", "1").putExtra("source", "reduce");
        RecyclerView reduceList = Robolectric.buildActivity(GoodsListActivity.class, reduce).setup().get().findViewById(R.id.rv_list);
        waitUntil(() -> reduceList.getAdapter().getItemCount() == 3);
        List<String> texts = visibleTexts(reduceList);
        // The listed texts serve as the failure message, so a failure shows what was on the list.
        assertTrue(texts.toString(), texts.contains("AI智能降重") && texts.contains("深度降重") && !texts.contains("本科论文查重"));

        // as a shared file opens it
        Uri file = Uri.parse("content://com.example.files/paper.docx");
        // Type 0,1 covers both groups and gives six rows; the file's URI goes in both as the data
        // and as an extra, and the INTENT_CHECK_FROM value is passed as spelled and must come back
        // unchanged.
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).setData(file)
                .putExtra("type", "0,1").putExtra("INTENT_CHECK_FROM", "ouside").putExtra("EXTRA_URI", file)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        RecyclerView list = Robolectric.buildActivity(GoodsListActivity.class, shared).setup().get().findViewById(R.id.rv_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        rows(list).get(0).performClick();
        Intent check = started();
        assertEquals(".ui.paper.PaperCheckActivity", check.getComponent().getShortClassName());
        // The first row is the goods with id 1.
        assertEquals("1", check.getStringExtra("goodsId"));
        assertEquals("ouside", check.getStringExtra("INTENT_CHECK_FROM"));
        // The file URI must arrive both as the parcelable extra and as the intent's data.
        assertEquals(file, check.getParcelableExtra("EXTRA_URI"));
        assertEquals(file, check.getData());
    }

    @Test
    public void newsPagesAndOpensAnArticle() {
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.rv_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(visibleTexts(rows(list).get(0)).contains("学术不端的常见情形"));
        pullUp(list);
        // The next page adds three articles, for thirteen in all.
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // Index 11 lies on the second page, so the tap also proves that the rows loaded later are
        // bound and clickable.
        rows(list).get(11).performClick();
        Intent web = started();
        assertEquals(".activity.WebViewActivity", web.getComponent().getShortClassName());
        // The URL must point to a news page on the local test server, and the URL itself is the
        // failure message.
        assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").matches("http://127\\.0\\.0\\.1:\\d+/news/[\\w-]+\\.html"));
    }
}
