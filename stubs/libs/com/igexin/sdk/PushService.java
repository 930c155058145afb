/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.PushService): the push service that
 * PushManager.initialize starts. There is no push server here; the events it is started with
 * (the GTIntentService.EXTRA_* extras) are passed on to the GTIntentService registered with
 * PushManager.registerPushIntentService.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> target = PushManager.getInstance().getPushIntentService();
        if (intent != null && intent.getExtras() != null && target != null) {
            startService(new Intent(this, target).putExtras(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
