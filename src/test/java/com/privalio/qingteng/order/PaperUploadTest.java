/*
 * Runs the paper upload end to end. A .docx on emulated storage is found by MainActivity's scan,
 * picked in FileDirectoryActivity, read into the form, checked and submitted to PayActivity. A
 * second test holds DocFileFinder's static searching flag across MainActivity's destroy, then
 * checks that the scan ending late leaves no refresh callback queued. A third opens MainActivity
 * with a file path as an ACTION_VIEW intent, follows it through the check-type list and login, and
 * checks that reset clears the form. type and typed reach the EditText inside each ClearEditView
 * field.
 */
package com.privalio.qingteng.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.CheckTypeListActivity;
import com.privalio.qingteng.activity.FileDirectoryActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.PaperUploadActivity;
import com.privalio.qingteng.activity.PayActivity;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.fragment.HomeCheckFragment;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.DocFileFinder;
import com.privalio.qingteng.views.ClearEditView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Uploading a paper (picked on the device or shared to the app), the form's checks, reset and submit. */
public class PaperUploadTest extends OrderFlowBase {

    /**
     * Text is set on the inner EditText, not on the ClearEditView itself.
     */
    private static void type(PaperUploadActivity upload, int field, String text) {
        ((ClearEditView) upload.findViewById(field)).getContentEditText().setText(text);
    }

    private static String typed(PaperUploadActivity upload, int field) {
        return ((ClearEditView) upload.findViewById(field)).getContentEditText().getText().toString();
    }

    @Test
    public void aPickedFileIsUploadedCheckedAndSubmittedToPayment() throws Exception {
        // Storage must read as mounted before the file is written and the scan runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        docx("Download/paper.docx");
        signIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // its READ_PHONE_STATE request
        // MainActivity's scan (repeated every 30 s) finds the documents on the device.
        waitUntil(() -> SessionCache.INSTANCE.getFileList().stream().anyMatch(f -> f.file.getName().equals("paper.docx")));
        // On the home tab this shortcut opens the upload form with goods 1.
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeCheckFragment)
                .findFirst().get().getView().findViewById(R.id.shortcut_image_1).performClick();
        PaperUploadActivity upload = next(main, PaperUploadActivity.class);

        // The storage permission is asked through DeviceInfo; once granted the file list opens.
        upload.findViewById(R.id.tv_select_file).performClick();
        // The test grants whatever the form requested, both in the shadow application and in the
        // result, so it does not depend on which permissions were asked.
        String[] asked = shadowOf(upload).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result callback is called directly with request code 1, because Robolectric only
        // records the request.
        upload.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        FileDirectoryActivity picker = next(upload, FileDirectoryActivity.class);
        // Lets the picker's tabs and pages attach before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One tab a source (all, WeChat, QQ, documents, downloads); the downloads tab lists the file.
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) picker.findViewById(R.id.view_pager)).getAdapter();
        // A pull on the WeChat tab before it is chosen ends, so choosing it lists its (no) files.
        View weChat = pages.getItem(1).getView();
        ((SmartRefreshLayout) weChat.findViewById(R.id.refreshlayout)).autoRefresh();
        // Idling lets the refresh started by autoRefresh run before the tab is selected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tabs.getTabAt(1).select();
        // The state view becoming visible shows that the WeChat tab's empty result was displayed.
        waitUntil(() -> weChat.findViewById(R.id.state_view).getVisibility() == View.VISIBLE);
        tabs.getTabAt(4).select();
        // Tab 4 is downloads, where the file was written.
        RecyclerView files = pages.getItem(4).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> files.getAdapter().getItemCount() > 0);
        assertTrue(visibleTexts(row(files, 0)).contains("paper.docx"));
        // Picking the row finishes the picker and fills the form from the file.
        row(files, 0).performClick();
        waitUntil(picker::isFinishing);
        assertEquals("论文题目", typed(upload, R.id.edit_paper_title));
        assertEquals("张三", typed(upload, R.id.edit_author));
        // The count covers all three paragraphs of the file, not only the body.
        assertEquals("共：1209字", ((TextView) upload.findViewById(R.id.tv_word_count)).getText().toString());

        // 101 characters is one over the title limit, so submitting shows that toast and goes no
        // further.
        type(upload, R.id.edit_paper_title, text(101));
        upload.findViewById(R.id.tv_submit_order).performClick();
        assertEquals(upload.getString(R.string.article_text_max_100), ShadowToast.getTextOfLatestToast());
        type(upload, R.id.edit_paper_title, "论文题目");
        // Sixteen characters, one over the author limit of 15.
        type(upload, R.id.edit_author, "一二三四五六七八九十一二三四五六");
        upload.findViewById(R.id.tv_submit_order).performClick();
        assertEquals(upload.getString(R.string.article_text_max_15), ShadowToast.getTextOfLatestToast());
        type(upload, R.id.edit_author, "张三");
        // Cleared so the wait below sees only the start caused by submitting.
        shadowOf(upload).clearNextStartedActivities(); // its storage permission request
        upload.findViewById(R.id.tv_submit_order).performClick();
        waitUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
        // Not paid by beans or membership: the order goes to payment (2 started thousand words at 3 yuan).
        PayActivity pay = next(upload, PayActivity.class);
        // The file has 1209 characters, which starts two thousands; at 3 yuan each that is 2 × 3 =
        // 6.
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).toString(),
                visibleTexts(pay.getWindow().getDecorView()).contains("共计：¥6.00"));
    }

    @Test
    public void aScanThatEndsAfterTheMainScreenClosesQueuesNoOther() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        docx("Download/paper.docx");
        // Set before setup, so the scan stays held for the whole life of the activity.
        ReflectionHelpers.setStaticField(DocFileFinder.class, "searching", true); // holds the scan back
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is destroyed while the scan is held.
        main.pause().stop().destroy();
        // Releasing the flag lets the pending scan run after the destroy.
        ReflectionHelpers.setStaticField(DocFileFinder.class, "searching", false);
        // Files found and the flag cleared again mean a scan ran to its end.
        waitUntil(() -> !SessionCache.INSTANCE.getFileList().isEmpty()
                && !(boolean) ReflectionHelpers.getStaticField(DocFileFinder.class, "searching"));
        // Both the handler and refreshRunnable are read by reflection. After the destroy, the
        // finished scan must not have posted refreshRunnable again.
        Handler handler = ReflectionHelpers.getField(main.get(), "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(main.get(), "refreshRunnable")));
    }

    @Test
    public void aFileOpenedWithTheAppIsUploadedAfterLoginAndCanBeReset() throws Exception {
        AppUtils.markDialogShown();
        File paper = docx("Download/shared.docx");
        // Some senders give a bare path (no scheme) as the data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(paper.getAbsolutePath()));
        // Granted up front here, while the first test had to clear that request from its started
        // activities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // MainActivity passes the viewed file on to the check-type list.
        CheckTypeListActivity checks = next(main, CheckTypeListActivity.class);
        RecyclerView list = checks.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // With no one signed in, the upload form sends the user on to LoginActivity.
        row(list, 0).performClick();
        PaperUploadActivity upload = next(checks, PaperUploadActivity.class);
        next(upload, LoginActivity.class);
        signIn("13800000003");
        // After signIn, posting the event resumes the held upload, and the result block then
        // appears.
        EventBus.getDefault().post(new LoginSucceedEvent());
        waitUntil(() -> upload.findViewById(R.id.ll_upload_result).getVisibility() == View.VISIBLE);
        assertEquals("shared.docx", ((TextView) upload.findViewById(R.id.tv_file_name)).getText().toString());
        // Submit is enabled once the upload result is shown.
        assertTrue(upload.findViewById(R.id.tv_submit_order).isEnabled());

        // Reset brings the hint back, empties the title and disables submit again.
        upload.findViewById(R.id.tv_reset_order).performClick();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.ll_upload_hint).getVisibility());
        assertEquals("", typed(upload, R.id.edit_paper_title));
        assertFalse(upload.findViewById(R.id.tv_submit_order).isEnabled());
    }
}
