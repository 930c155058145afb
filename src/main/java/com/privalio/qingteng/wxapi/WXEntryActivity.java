package com.privalio.qingteng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privalio.qingteng.event.WxLoginEvent;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.service.login.ILoginService;
import com.privalio.qingteng.share.ShareConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback screen for login and share answers (the SDK requires this class name in the
 * wxapi package). It shows nothing and finishes as soon as the answer is handed on.
 * <p>
 * A login answer (SendAuth.Resp) goes to both halves: the Java LoginActivity gets WxLoginEvent
 * with the code when WeChat granted it, and the Kotlin login service gets every answer. A share
 * answer is broadcast inside the app as ShareConstants.ACTION_WX_SHARE_RESULT_*.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WxLoginEvent event = new WxLoginEvent();
                event.code = ((SendAuth.Resp) resp).code;
                EventBus.getDefault().post(event);
            }
            ILoginService loginService = AppService.Companion.getLoginService();
            if (loginService != null) {
                loginService.handWxResp(resp);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            String action;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                action = ShareConstants.ACTION_WX_SHARE_RESULT_SUCCESS;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                action = ShareConstants.ACTION_WX_SHARE_RESULT_CANCEL;
            } else {
                action = ShareConstants.ACTION_WX_SHARE_RESULT_ERROR;
            }
            Intent intent = new Intent(action);
            intent.setPackage(getPackageName());
            intent.putExtra(WxHelper.EXTRA_TRANSACTION, resp.transaction);
            sendBroadcast(intent);
        }
        finish();
    }
}
