package com.privalio.qingteng.kotlin.orders;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.R;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.model.UserLoginInfo;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.service.login.ILoginService;
import com.privalio.qingteng.ui.coupon.CouponActivity;
import com.privalio.qingteng.view.LoadingDialog;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The Kotlin order screens against the server: a logged-in user, laid-out lists, redeemed beans. */
abstract class OrdersTestCase extends AppTestCase {

    /**
     * ARouter keeps the context of the first application it started with, and the providers it made
     * with it. A test run makes an application per test; this points ARouter at this test's one, as
     * a single run of the app has it.
     */
    @Before
    public void oneApplication() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Field providers = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).clear();
        // The login service lives as long as the run: the screens of earlier tests, never destroyed,
        // would still answer its logins.
        ILoginService login = AppService.Companion.getLoginService();
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        for (LiveData<?> data : List.of(login.getLoginFinishLiveData(), login.getLogoutFinishLiveData(), login.getRespLiveData())) {
            List<Observer> all = new ArrayList<>();
            for (Object entry : (Iterable<?>) observers.get(data)) {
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
                "content", PaperCheckTest.body(length), "fileId", "0");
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

    /** Redeems a code on the redeem screen (the user's beans, a membership). */
    protected static void redeem(String code) {
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ((EditText) coupon.findViewById(R.id.et_coupon)).setText(code);
        coupon.findViewById(R.id.btn_exchange).performClick();
        waitUntil(coupon::isFinishing);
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
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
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
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().getOwnerActivity() == screen && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets answers that come back on other threads (SDK stand-ins) reach the main thread. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
