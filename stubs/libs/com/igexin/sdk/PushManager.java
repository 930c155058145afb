/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager): initialize starts the given push
 * service; registerPushIntentService names the GTIntentService that PushService passes events to.
 * There is no push server, so bindAlias only keeps the alias in memory.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile Class<? extends GTIntentService> pushIntentService;
    private volatile String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        pushIntentService = intentServiceClass;
    }

    /** Returns true once the alias is kept. */
    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    Class<? extends GTIntentService> getPushIntentService() {
        return pushIntentService;
    }
}
