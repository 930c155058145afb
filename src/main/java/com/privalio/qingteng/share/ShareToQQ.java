/*
 * Shares to QQ through the Tencent SDK. shareTo has QQShareHelper build the share bundle and hands
 * it to Tencent.shareToQQ with a listener, then sends the broadcast and reports STATE_SHARE_SEND;
 * a failure in the chain reports STATE_SHARE_ERROR. The SDK result comes back through
 * onActivityResult, which the host must forward, and reaches the listener. The listener maps
 * complete, cancel and error to progress states. Every event is tagged PLATFORM_QQ with the
 * current bean.
 */
package com.privalio.qingteng.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privalio.qingteng.share.model.ShareInfoBean;
import com.privalio.qingteng.share.third.QQShareHelper;
import com.privalio.qingteng.share.third.ThirdShareApi;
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

public class ShareToQQ extends ShareBase {

    private ShareProgressManager shareProgressManager;
    private Activity activity;

    private Tencent tencent;
    private IUiListener qqShareListener;

    public ShareToQQ(Activity activity, ShareInfoBean shareBean, ShareProgressManager shareProgressManager) {
        // The base keeps the application context for broadcasts. The activity is stored separately
        // because the SDK share call takes an Activity.
        super(activity.getApplicationContext(), shareBean);
        this.activity = activity;
        this.shareProgressManager = shareProgressManager;
        // One listener is created here and shared by the share call and onActivityResult, so
        // results from both paths land in the same callbacks.
        tencent = ThirdShareApi.getTencent(this.activity.getApplicationContext());
        qqShareListener = new ShareResultListener(this.activity, this);
    }

    @Override
    public void shareTo() {
        QQShareHelper.getInstance().buildShareQQBundle(mShareInfoBean)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Bundle, ObservableSource<Bundle>>() {
                    @Override
                    public ObservableSource<Bundle> apply(Bundle bundle) {
                        // The SDK call happens before the bundle is passed on, so the broadcast
                        // and the STATE_SHARE_SEND report follow the hand-off to QQ.
                        tencent.shareToQQ(activity, bundle, qqShareListener);
                        return Observable.just(bundle);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(Bundle bundle) {
                        // Because of observeOn, this runs on the main thread, with the broadcast
                        // sent before the state is reported.
                        sendShareRequestSendBroadcast();
                        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND, ShareProgressManager.createEvent(ShareToQQ.PLATFORM_QQ, mShareInfoBean));
                    }
                }, new Consumer<Throwable>() {
                    // An exception thrown by the SDK call inside flatMap also ends up here.
                    @Override
                    public void accept(Throwable e) {
                        // A bundle that cannot be built is reported as a share error.
                        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent(ShareToQQ.PLATFORM_QQ, mShareInfoBean));
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10103: QQ share request code
        if (requestCode == 10103) {
            // The Tencent SDK routes the result to the shared listener, which then reports one of
            // the three result states.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

    }



    @Override
    public void onDestroy() {

    }

    /**
     * Inner class, so the callbacks use the outer progress manager and bean. The activity is held
     * only weakly.
     */
    private class ShareResultListener implements IUiListener {

        private WeakReference<Activity> mWeakActivity = null;

        ShareResultListener(Activity activity, ShareToQQ shareToQQ) {
           mWeakActivity = new WeakReference<>(activity);
        }

        private boolean nonNull() {
            // Becomes false once the activity has been garbage collected, and the callbacks below
            // then report nothing.
            return mWeakActivity != null && mWeakActivity.get() != null;
        }

        /**
         * 分享成功
         */
        @Override
        public void onComplete(Object response) {
            // The response object is not examined. Any completion is reported as
            // STATE_RECEIVE_RESULT.
            if (nonNull()) {
                shareProgressManager.setCurrentState(
                        ShareProgressManager.STATE_RECEIVE_RESULT, ShareProgressManager
                                .createEvent(ShareToQQ.PLATFORM_QQ, mShareInfoBean)
                );
            }
        }

        /**
         * 分享取消
         */
        @Override
        public void onCancel() {
            if (nonNull()) {
                shareProgressManager.setCurrentState(
                        ShareProgressManager.STATE_SHARE_CANCEL, ShareProgressManager
                                .createEvent(ShareToQQ.PLATFORM_QQ, mShareInfoBean)
                );
            }
        }

        /**
         * 分享错误
         */
        @Override
        public void onError(UiError e) {
            // The UiError details are not passed on, so the handler sees the same event as for a
            // failure in the chain.
            if (nonNull()) {
                shareProgressManager.setCurrentState(
                        ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager
                                .createEvent(ShareToQQ.PLATFORM_QQ, mShareInfoBean)
                );
            }
        }

    }
}
