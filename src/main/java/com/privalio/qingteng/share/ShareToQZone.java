/*
 * Shares to QZone through the Tencent SDK in the same way as the QQ share.
 * QQShareHelper.buildShareQZoneBundle builds the bundle, which is handed to Tencent.shareToQQ with
 * a listener. The class then sends the broadcast and reports STATE_SHARE_SEND, or reports
 * STATE_SHARE_ERROR if the chain fails. Results forwarded through onActivityResult reach the
 * listener, which reports received, cancelled or error states tagged with PLATFORM_QZONE.
 */
package com.privalio.qingteng.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privalio.qingteng.share.model.ShareInfoBean;
import com.privalio.qingteng.share.third.QQShareHelper;
import com.privalio.qingteng.share.third.ThirdShareApi;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class ShareToQZone extends ShareBase {
    private QQShare qqShare;
    private ShareProgressManager shareProgressManager;
    private Activity activity;

    private Tencent tencent;
    private IUiListener qqShareListener;

    /**
     * Needs a non-null activity. Its application context goes to the base and to ThirdShareApi,
     * and the activity itself is kept for the SDK call.
     */
    public ShareToQZone(Activity activity, ShareInfoBean shareBean, ShareProgressManager shareProgressManager) {
        super(activity.getApplicationContext(), shareBean);
        this.activity = activity;
        this.shareProgressManager = shareProgressManager;
        tencent = ThirdShareApi.getTencent(this.activity.getApplicationContext());
        // A single listener serves both the share call and onActivityResult.
        qqShareListener = new ShareResultListener(this.activity, this);
    }

    @Override
    public void shareTo() {
        QQShareHelper.getInstance().buildShareQZoneBundle(mShareInfoBean)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Bundle, ObservableSource<Bundle>>() {
                    @Override
                    public ObservableSource<Bundle> apply(Bundle bundle) {
                        // The same shareToQQ entry point is used with the QZone bundle, so the
                        // target depends on what that bundle holds.
                        tencent.shareToQQ(activity, bundle, qqShareListener);
                        return Observable.just(bundle);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(Bundle bundle) {
                        // Runs on the main thread, sending the broadcast before reporting the
                        // state.
                        sendShareRequestSendBroadcast();
                        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND, ShareProgressManager.createEvent(ShareToQZone.PLATFORM_QZONE, mShareInfoBean));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A bundle that cannot be built is reported as a share error.
                        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent(ShareToQZone.PLATFORM_QZONE, mShareInfoBean));
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10103 is passed to the SDK, and any other result is ignored.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Inner class, so the callbacks use the outer progress manager and bean. The activity is held
     * only weakly, and events are dropped once it is collected.
     */
    private class ShareResultListener implements IUiListener {

        private WeakReference<Activity> mWeakActivity = null;

        ShareResultListener(Activity activity, ShareToQZone shareToQZone) {
            mWeakActivity = new WeakReference<>(activity);
        }

        private boolean nonNull() {
            return mWeakActivity != null && mWeakActivity.get() != null;
        }

        @Override
        public void onComplete(Object response) {
            // The response object is not examined. Any completion is reported as
            // STATE_RECEIVE_RESULT.
            if (nonNull()) {
                shareProgressManager.setCurrentState(
                        ShareProgressManager.STATE_RECEIVE_RESULT, ShareProgressManager
                                .createEvent(ShareToQZone.PLATFORM_QZONE, mShareInfoBean)
                );
            }
        }

        @Override
        public void onCancel() {
            // A cancel from the SDK becomes STATE_SHARE_CANCEL, as long as the activity is still
            // alive.
            if (nonNull()) {
                shareProgressManager.setCurrentState(
                        ShareProgressManager.STATE_SHARE_CANCEL, ShareProgressManager
                                .createEvent(ShareToQZone.PLATFORM_QZONE, mShareInfoBean)
                );
            }
        }

        @Override
        public void onError(UiError e) {
            // The UiError details are not passed on. The handler receives only the platform and
            // bean.
            if (nonNull()) {
                shareProgressManager.setCurrentState(
                        ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager
                                .createEvent(ShareToQZone.PLATFORM_QZONE, mShareInfoBean)
                );
            }
        }

    }
}
