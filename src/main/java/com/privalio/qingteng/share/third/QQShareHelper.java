package com.privalio.qingteng.share.third;

import android.os.Bundle;
import android.text.TextUtils;

import com.privalio.qingteng.share.model.ShareInfoBean;

import io.reactivex.Observable;

/**
 * Builds the parameter bundles that Tencent.shareToQQ takes for a link share. The keys are the QQ
 * SDK's QQShare keys (the same ones qq/QqLoginManager.shareToQq uses).
 */
public class QQShareHelper {

    /** QQShare.SHARE_TO_QQ_KEY_TYPE; 1 = SHARE_TO_QQ_TYPE_DEFAULT, a link with text and image. */
    private static final String KEY_TYPE = "req_type";
    private static final int TYPE_DEFAULT = 1;
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    /** QQShare.SHARE_TO_QQ_EXT_INT; flag 1 = SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN opens the QZone page. */
    private static final String KEY_EXT_INT = "cflag";
    private static final int FLAG_QZONE_AUTO_OPEN = 1;

    private static final QQShareHelper INSTANCE = new QQShareHelper();

    private QQShareHelper() {
    }

    public static QQShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A link share to a QQ chat: title, summary (the bean's content), link and optional image.
     * The bundle is built when subscribed.
     */
    public Observable<Bundle> buildShareQQBundle(ShareInfoBean shareInfoBean) {
        return Observable.fromCallable(() -> buildLinkBundle(shareInfoBean));
    }

    /**
     * The same link share, flagged so that shareToQQ opens QZone directly.
     */
    public Observable<Bundle> buildShareQZoneBundle(ShareInfoBean shareInfoBean) {
        return Observable.fromCallable(() -> {
            Bundle bundle = buildLinkBundle(shareInfoBean);
            bundle.putInt(KEY_EXT_INT, FLAG_QZONE_AUTO_OPEN);
            return bundle;
        });
    }

    private Bundle buildLinkBundle(ShareInfoBean shareInfoBean) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, TYPE_DEFAULT);
        bundle.putString(KEY_TITLE, shareInfoBean.getTitle());
        bundle.putString(KEY_SUMMARY, shareInfoBean.getContent());
        bundle.putString(KEY_TARGET_URL, shareInfoBean.getUrl());
        if (!TextUtils.isEmpty(shareInfoBean.getPicUrl())) {
            bundle.putString(KEY_IMAGE_URL, shareInfoBean.getPicUrl());
        }
        return bundle;
    }
}
