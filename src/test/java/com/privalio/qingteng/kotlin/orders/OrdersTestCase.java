package com.privalio.qingteng.kotlin.orders;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.R;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.model.UserLoginInfo;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.service.login.ILoginService;
import com.privalio.qingteng.view.LoadingDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The Kotlin order screens against the server: a logged-in user, orders, redeemed beans, laid-out lists, answers. */
abstract class OrdersTestCase extends AppTestCase {

    /**
     * ARouter keeps the providers it made with an earlier test's Application, and the login service
     * lives as long as the run: the screens of earlier tests, never destroyed, would still answer its
     * logins. Both are set back to what a fresh start has.
     */
    @Before
    public void freshKotlinServices() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("com.alibaba.android.arouter.core.Warehouse"), "providers")).clear();
        ILoginService login = AppService.Companion.getLoginService();
        for (LiveData<?> data : List.of(login.getLoginFinishLiveData(), login.getLogoutFinishLiveData(), login.getRespLiveData())) {
            List<Observer> all = new ArrayList<>();
            for (Object entry : (Iterable<?>) ReflectionHelpers.getField(data, "mObservers")) {
                all.add((Observer) ((Map.Entry<?, ?>) entry).getKey());
            }
            all.forEach(data::removeObserver);
        }
    }

    /** Logs in by phone and hands the session to the Kotlin login service, as PhoneLoginActivity's login does. */
    protected void logIn(String mobile) {
        LoginModel login = signIn(mobile);
        AppService.Companion.getLoginService().loginresult(new UserLoginInfo(false, login.ppu, null));
        grantStorage();
    }

    /** The user allows the storage access the paper screens ask for. */
    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** An order for pasted text, made as TextCheckActivity makes it; paid from beans when the user has enough. */
    protected SubmitOrderModel order(String goodsId, String title, int length) {
        return post("paper/submitOrder", "goodsId", goodsId, "title", title, "author", "张三",
                "content", body(length), "fileId", "0");
    }

    /** A paper's text of the given length. */
    static String body(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) {
            b.append("本文讨论检测系统的设计与实现。");
        }
        return b.substring(0, length);
    }

    /** An order call of the server (submitOrder, order/refresh) as the logged-in user. */
    protected SubmitOrderModel post(String path, String... params) {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.postForm(this, "https://api.service.example/" + path, params(params), new DataCallback<SubmitOrderModel>() {
            @Override
            public void onSuccess(String message, SubmitOrderModel data) {
                result.set(data);
            }

            @Override
            public void onFailure(Integer code, String message) {
                result.set(new AssertionError(code + " " + message));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return (SubmitOrderModel) result.get();
    }

    protected static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** Lays the screen out as a phone would draw it, so lists bind their rows and pagers their pages. */
    protected static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits until the list shows a row with this text, and returns that row. */
    protected static View row(Activity activity, int listId, String text) {
        return row(activity, activity.getWindow().getDecorView(), listId, text);
    }

    /** The same, for a list inside root (a pager's page). */
    protected static View row(Activity activity, View root, int listId, String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            layOut(activity);
            RecyclerView list = root.findViewById(listId);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleTexts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Presses a button of the dialog on screen (its answer reaches the screen through the main looper). */
    protected static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view with this id inside a row. */
    protected static View in(View row, int id) {
        return row.findViewById(id);
    }

    /** The activity this one started last, if any (not taken off the list). */
    protected static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Starts the activity last started from the application context (routes without a calling screen). */
    protected static <T extends Activity> T nextFromApp(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the screen's loading box has gone: its request is answered. */
    protected static void answered(Activity screen) {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Context owner = dialog == null ? null : dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            return dialog instanceof LoadingDialog && owner == screen && !dialog.isShowing();
        });
    }

    /** Lets answers that come back on other threads (SDK stand-ins) reach the main thread. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
