/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.GTIntentService): the service whose callbacks
 * receive push events. Each start command carries one event in an extra (keys below); the
 * matching callback runs on the main thread with the service as context. PushService forwards
 * the events it is started with to the GTIntentService registered with PushManager, so a test can
 * play a push by starting either service with, for example, EXTRA_TRANSMIT_MESSAGE.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    /** A GTTransmitMessage: goes to onReceiveMessageData. */
    public static final String EXTRA_TRANSMIT_MESSAGE = "com.igexin.sdk.extra.TRANSMIT_MESSAGE";
    /** A String client id: goes to onReceiveClientId. */
    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.extra.CLIENT_ID";
    /** A boolean: goes to onReceiveOnlineState. */
    public static final String EXTRA_ONLINE_STATE = "com.igexin.sdk.extra.ONLINE_STATE";
    /** A GTCmdMessage: goes to onReceiveCommandResult. */
    public static final String EXTRA_CMD_MESSAGE = "com.igexin.sdk.extra.CMD_MESSAGE";
    /** A GTNotificationMessage that has been shown: goes to onNotificationMessageArrived. */
    public static final String EXTRA_NOTIFICATION_ARRIVED = "com.igexin.sdk.extra.NOTIFICATION_ARRIVED";
    /** A GTNotificationMessage that has been tapped: goes to onNotificationMessageClicked. */
    public static final String EXTRA_NOTIFICATION_CLICKED = "com.igexin.sdk.extra.NOTIFICATION_CLICKED";
    /** An int process id of the push service: goes to onReceiveServicePid. */
    public static final String EXTRA_SERVICE_PID = "com.igexin.sdk.extra.SERVICE_PID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            dispatch(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void dispatch(Intent intent) {
        if (intent.hasExtra(EXTRA_SERVICE_PID)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_SERVICE_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_ONLINE_STATE)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE_STATE, false));
        }
        if (intent.getSerializableExtra(EXTRA_TRANSMIT_MESSAGE) instanceof GTTransmitMessage) {
            onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_TRANSMIT_MESSAGE));
        }
        if (intent.getSerializableExtra(EXTRA_CMD_MESSAGE) instanceof GTCmdMessage) {
            onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_CMD_MESSAGE));
        }
        if (intent.getSerializableExtra(EXTRA_NOTIFICATION_ARRIVED) instanceof GTNotificationMessage) {
            onNotificationMessageArrived(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION_ARRIVED));
        }
        if (intent.getSerializableExtra(EXTRA_NOTIFICATION_CLICKED) instanceof GTNotificationMessage) {
            onNotificationMessageClicked(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION_CLICKED));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
