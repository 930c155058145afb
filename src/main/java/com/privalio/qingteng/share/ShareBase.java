/*
 * Base for share actions. createShareInstance maps a target name to a subclass. The caller then
 * calls shareTo, forwards activity callbacks through onActivityResult and onNewIntent (both empty
 * here), and finally calls onDestroy. Subclasses use the context and share bean held here, and can
 * announce a send through a broadcast that carries the bean.
 */
package com.privalio.qingteng.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privalio.qingteng.share.model.ShareInfoBean;

public abstract class ShareBase {

    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_QZONE = "qzone";
    /**
     * The WeChat group target is spelled "wechat" and the timeline target "group", so the names do
     * not match their values.
     */
    public static final String PLATFORM_WX_GROUP = "wechat";
    public static final String PLATFORM_WX_TIMELINE = "group";
    public static final String PLATFORM_EMAIL = "email";
    public static final String FILE_DOWNLOAD = "file_download";

    /**
     * Names used by the JS side. The QQ and QZone values equal the plain ones, while the WeChat
     * values differ, so the factory checks both spellings.
     */
    public static final String PLATFORM_QQ_JS = "qq";
    public static final String PLATFORM_QZONE_JS = "qzone";
    public static final String PLATFORM_WX_GROUP_JS = "weixin";
    public static final String PLATFORM_WX_TIMELINE_JS = "wxgroup";
    public static final String PLATFORM_WX_MINI_PROGRAM_JS = "miniprogram";

    protected Context context;
    protected ShareInfoBean mShareInfoBean;

    public ShareBase(Context context, ShareInfoBean shareBean) {
        this.context = context;
        this.mShareInfoBean = shareBean;
    }

    /**
     * TextUtils.equals treats two nulls as equal, and no constant is null, so a null or unknown
     * target returns null and callers must check for it. The mini program name goes to the WeChat
     * group branch. Only the QQ, QZone and WeChat shares receive the progress manager.
     */
    public static ShareBase createShareInstance(Activity context, ShareInfoBean shareBean, String shareTarget, ShareProgressManager shareProgressManager) {
        if (TextUtils.equals(PLATFORM_QQ, shareTarget) || TextUtils.equals(PLATFORM_QQ_JS, shareTarget)) {
            return new ShareToQQ(context, shareBean, shareProgressManager);
        } else if (TextUtils.equals(PLATFORM_QZONE, shareTarget) || TextUtils.equals(PLATFORM_QZONE_JS, shareTarget)) {
            return new ShareToQZone(context, shareBean, shareProgressManager);
        } else if (TextUtils.equals(PLATFORM_WX_GROUP, shareTarget) || TextUtils.equals(PLATFORM_WX_GROUP_JS, shareTarget)
          || TextUtils.equals(PLATFORM_WX_MINI_PROGRAM_JS, shareTarget)) {
            return new ShareToWXGroup(context, shareBean, shareProgressManager);
        } else if (TextUtils.equals(PLATFORM_WX_TIMELINE, shareTarget) || TextUtils.equals(PLATFORM_WX_TIMELINE_JS, shareTarget)) {
            return new ShareToWXTimeline(context, shareBean, shareProgressManager);
        } else if (TextUtils.equals(PLATFORM_EMAIL, shareTarget)) {
            return new ShareByEmail(context, shareBean);
        } else if (TextUtils.equals(FILE_DOWNLOAD, shareTarget)) {
            return new ShareByFileDownload(context, shareBean);
        } else {
            return null;
        }
    }

    public abstract void shareTo();

    public abstract void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Broadcasts ACTION_SHARE_REQUEST_SEND with the bean under BROADCAST_KEY_SHARE_BEAN. The QQ
     * and QZone shares call this after the SDK share call, just before reporting STATE_SHARE_SEND.
     */
    protected void sendShareRequestSendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ShareConstants.ACTION_SHARE_REQUEST_SEND);
        intent.putExtra(ShareConstants.BROADCAST_KEY_SHARE_BEAN, mShareInfoBean);
        context.sendBroadcast(intent);
    }
}
