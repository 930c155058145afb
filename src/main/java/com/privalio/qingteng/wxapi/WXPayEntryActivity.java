package com.privalio.qingteng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privalio.qingteng.event.PaySucceedEvent;
import com.privalio.qingteng.ui.pay.PayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback screen for payment answers (the SDK requires this class name in the wxapi
 * package). It shows nothing and finishes as soon as the answer is handed on.
 * <p>
 * A paid answer (errCode 0) reaches the Java pay screens as PaySucceedEvent. Every answer is also
 * broadcast inside the app as PayActivity.PAY_ACTION with the errCode in PAY_CODE, for the Kotlin
 * pay screen's receiver.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WxHelper.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WxHelper.getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new PaySucceedEvent());
            }
            // Package-bound, as the Kotlin receiver is registered RECEIVER_NOT_EXPORTED.
            Intent intent = new Intent(PayActivity.PAY_ACTION);
            intent.setPackage(getPackageName());
            intent.putExtra(PayActivity.PAY_CODE, resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
