/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing stand-in that never takes a
 * payment. payV2 always answers as Alipay does when the user backs out: resultStatus "6001"
 * (cancelled), so no caller ever sees the success status "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
