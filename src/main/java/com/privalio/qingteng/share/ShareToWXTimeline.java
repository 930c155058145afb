package com.privalio.qingteng.share;

import android.app.Activity;

import com.privalio.qingteng.share.model.ShareInfoBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Shares to WeChat moments through WxHelper: the bean's url as a link with title, content and the
 * picUrl image as thumbnail (moments take no files), with WeChat's answer reported as ShareToWXGroup does.
 */
public class ShareToWXTimeline extends ShareToWXGroup {

    public ShareToWXTimeline(Activity activity, ShareInfoBean shareBean, ShareProgressManager shareProgressManager) {
        super(activity, shareBean, shareProgressManager, SendMessageToWX.Req.WXSceneTimeline, PLATFORM_WX_TIMELINE);
    }
}
