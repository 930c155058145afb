/*
 * Sends pass-through push payloads through the app's two push services and checks how the app
 * shows them: an alert dialog while an activity is in front, a system notification once it is
 * stopped. push imitates the SDK: it starts PaperIntentService with a transmit message, checks
 * that the intent that service hands on resolves to PushIntentService, and runs that service too.
 * The payload's data field is a jump link; both the dialog's button and a tap on the notification
 * open the screen it names.
 */
package com.privalio.qingteng.kotlin.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.privalio.qingteng.manager.PushIntentService;
import com.privalio.qingteng.ui.coupon.CouponActivity;
import com.privalio.qingteng.ui.orderhistory.OrderHistoryActivity;
import com.privalio.qingteng.ui.service.PaperIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Push messages: a dialog while the app is in front, a notification behind; a link push opens its link. */
public class PushTest extends OrdersTestCase {

    /**
     * A type 1 push with a jump link; the test swaps the link's last segment to make a second,
     * different push.
     */
    private static final String LINK_PUSH = "{\"title\":\"报告已生成\",\"msg\":\"您的论文检测完成\",\"type\":1,\"data\":\"qpaper://jump/orderlist\"}";

    /** Hands a pass-through payload to PaperIntentService as the push SDK does, then runs the service it starts. */
    private static void push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        GTTransmitMessage message = new GTTransmitMessage();
        message.setTaskId("task-1");
        message.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        shadowOf(app).clearStartedServices(); // the push service the app started with
        Robolectric.buildService(PaperIntentService.class,
                new Intent().putExtra(GTIntentService.EXTRA_TRANSMIT_MESSAGE, message)).create().startCommand(0, 1);
        Intent handOn = shadowOf(app).getNextStartedService();
        // The first service shows nothing itself; it forwards an action intent, and that intent
        // must resolve through the manifest to PushIntentService.
        assertEquals("com.privalio.qingteng.manager.push.service.action", handOn.getAction());
        assertTrue(app.getPackageManager().queryIntentServices(handOn, 0).stream()
                .anyMatch(service -> service.serviceInfo.name.equals(PushIntentService.class.getName())));
        Robolectric.buildService(PushIntentService.class, handOn).create().startCommand(0, 1);
    }

    @Test
    public void aLinkPushShowsADialogInFrontAndANotificationBehind() throws Exception {
        // A set-up activity makes the app count as being in front, so the push is expected as a
        // dialog.
        ActivityController<CouponActivity> screen = Robolectric.buildActivity(CouponActivity.class).setup();
        push(LINK_PUSH);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).containsAll(java.util.List.of("报告已生成", "您的论文检测完成", "去查看")));
        // The positive button follows the link to the order list.
        press(DialogInterface.BUTTON_POSITIVE);
        nextFromApp(OrderHistoryActivity.class);

        // Pausing and stopping the only activity puts the app behind, so the next push must arrive
        // as a notification.
        screen.pause().stop();
        push(LINK_PUSH.replace("orderlist", "setting"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).size() == 1);
        Notification first = shadowOf(notifications).getAllNotifications().get(0);
        // A later push with another link replaces the notification, and a tap opens the later link.
        push(LINK_PUSH);
        // Compares references: the wait ends once the notification at index 0 is no longer the
        // first one.
        waitUntil(() -> shadowOf(notifications).getAllNotifications().get(0) != first);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("您的论文检测完成", shadowOf(notification).getContentText());
        // Sending the content intent stands for a tap; the screen opened must be the order history
        // from the later link, not the settings link of the first push.
        notification.contentIntent.send();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextFromApp(OrderHistoryActivity.class);
    }
}
