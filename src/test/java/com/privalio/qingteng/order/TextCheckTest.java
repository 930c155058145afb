/*
 * Walks from the home tab through the upload screen to the paste-text form, then submits that same
 * form three times. A text(99) body must be refused with the length hint toast. A text(300) body
 * must open the payment screen showing 300字. After a bean code is redeemed, the same body must go
 * straight to the success screen.
 */
package com.privalio.qingteng.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.PaperUploadActivity;
import com.privalio.qingteng.activity.PayActivity;
import com.privalio.qingteng.activity.PaySucceedActivity;
import com.privalio.qingteng.activity.TextCheckActivity;
import com.privalio.qingteng.fragment.HomeCheckFragment;
import com.privalio.qingteng.views.ClearEditView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Pasted text: its length check, then an order that goes to payment, or is paid with beans. */
public class TextCheckTest extends OrderFlowBase {

    /**
     * Title and author are the same on every call, so only the content differs between
     * submissions.
     */
    private static void fill(TextCheckActivity form, String content) {
        ((ClearEditView) form.findViewById(R.id.title_input)).getContentEditText().setText("粘贴的论文");
        ((ClearEditView) form.findViewById(R.id.author_input)).getContentEditText().setText("李四");
        ((TextView) form.findViewById(R.id.content_input)).setText(content);
        form.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void pastedTextIsCheckedThenOrderedToPaymentOrPaidWithBeans() {
        signIn("13800000004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // its READ_PHONE_STATE request
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeCheckFragment)
                .findFirst().get().getView().findViewById(R.id.ai_typing_btn).performClick();
        PaperUploadActivity upload = next(main, PaperUploadActivity.class);
        upload.findViewById(R.id.tv_paste_text).performClick();
        TextCheckActivity form = next(upload, TextCheckActivity.class);

        fill(form, text(99));
        // The refusal is checked without waiting, unlike the accepted submissions below, which
        // wait for a started activity.
        assertEquals(form.getString(R.string.text_hint_bad), ShadowToast.getTextOfLatestToast());
        fill(form, text(300));
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        PayActivity pay = next(form, PayActivity.class);
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains("300字"));

        // With the beans redeemed, the unchanged form is submitted again. This time the form
        // itself must start PaySucceedActivity instead of PayActivity.
        redeem("QT-BEANS-2000");
        fill(form, text(300));
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        PaySucceedActivity done = next(form, PaySucceedActivity.class);
        assertTrue(visibleTexts(done.getWindow().getDecorView()).contains(form.getString(R.string.recheck_order)));
    }
}
