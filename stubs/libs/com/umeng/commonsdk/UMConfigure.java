/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): an analytics stand-in; init
 * sets nothing up and sends nothing, it only writes a debug log line.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    /** deviceType 1 is a phone; pushSecret may be null. */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init deviceType=" + deviceType);
    }
}
