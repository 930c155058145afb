package com.privalio.qingteng.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.privalio.qingteng.share.model.ShareInfoBean;
import com.privalio.qingteng.wxapi.WxHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares to a WeChat chat (or, for ShareToWXTimeline, to moments) through WxHelper. In a chat a bean
 * of type "file" with a filePath sends that file; any other bean, and every bean in moments, sends its url as a link with title, content and the picUrl image as thumbnail.
 * STATE_SHARE_SEND is reported once the request is handed to WeChat; WeChat's answer, broadcast by
 * WXEntryActivity, then reports RECEIVE_RESULT, CANCEL or ERROR.
 */
public class ShareToWXGroup extends ShareBase {

    private final int scene;
    private final String platform;
    private ShareProgressManager shareProgressManager;
    private Activity activity;
    private String transaction;
    private Disposable disposable;
    private boolean receiverRegistered;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Answers to other requests (another share started meanwhile) are not ours.
            if (transaction == null || !transaction.equals(intent.getStringExtra(WxHelper.EXTRA_TRANSACTION))) {
                return;
            }
            int state;
            if (ShareConstants.ACTION_WX_SHARE_RESULT_SUCCESS.equals(intent.getAction())) {
                state = ShareProgressManager.STATE_RECEIVE_RESULT;
            } else if (ShareConstants.ACTION_WX_SHARE_RESULT_CANCEL.equals(intent.getAction())) {
                state = ShareProgressManager.STATE_SHARE_CANCEL;
            } else {
                state = ShareProgressManager.STATE_SHARE_ERROR;
            }
            // WeChat answers once per request, so the receiver is not needed any more.
            unregisterResultReceiver();
            shareProgressManager.setCurrentState(state, ShareProgressManager.createEvent(platform, mShareInfoBean));
        }
    };

    public ShareToWXGroup(Activity activity, ShareInfoBean shareBean, ShareProgressManager shareProgressManager) {
        this(activity, shareBean, shareProgressManager, SendMessageToWX.Req.WXSceneSession, PLATFORM_WX_GROUP);
    }

    protected ShareToWXGroup(Activity activity, ShareInfoBean shareBean, ShareProgressManager shareProgressManager,
                             int scene, String platform) {
        super(activity.getApplicationContext(), shareBean);
        this.scene = scene;
        this.platform = platform;
        this.activity = activity;
        this.shareProgressManager = shareProgressManager;
    }

    @Override
    public void shareTo() {
        registerResultReceiver();
        if (scene == SendMessageToWX.Req.WXSceneSession && "file".equals(mShareInfoBean.getType()) && !TextUtils.isEmpty(mShareInfoBean.getFilePath())) {
            transaction = WxHelper.shareFile(activity, mShareInfoBean.getTitle(), mShareInfoBean.getFilePath());
            onSent();
            return;
        }
        // The thumbnail is fetched on an io thread; without one the link is shared bare.
        disposable = Observable.fromCallable(() -> loadThumb(context, mShareInfoBean.getPicUrl()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(thumb -> {
                    transaction = WxHelper.shareWebpage(activity, mShareInfoBean.getUrl(), mShareInfoBean.getTitle(),
                            mShareInfoBean.getContent(), thumb, scene);
                    onSent();
                }, e -> shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR,
                        ShareProgressManager.createEvent(platform, mShareInfoBean)));
    }

    private void registerResultReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ShareConstants.ACTION_WX_SHARE_RESULT_SUCCESS);
        filter.addAction(ShareConstants.ACTION_WX_SHARE_RESULT_CANCEL);
        filter.addAction(ShareConstants.ACTION_WX_SHARE_RESULT_ERROR);
        ContextCompat.registerReceiver(context, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    private void onSent() {
        if (transaction == null) {
            // Nothing went to WeChat (not installed), so no answer will come.
            unregisterResultReceiver();
            return;
        }
        sendShareRequestSendBroadcast();
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND, ShareProgressManager.createEvent(platform, mShareInfoBean));
    }

    /**
     * JPEG thumbnail bytes of the image at url, or an empty array when there is none.
     */
    static byte[] loadThumb(Context context, String url) {
        if (TextUtils.isEmpty(url)) return new byte[0];
        try {
            Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit(150, 150).get();
            return WxHelper.toThumbData(bitmap);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        unregisterResultReceiver();
    }

    private void unregisterResultReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(resultReceiver);
            receiverRegistered = false;
        }
    }
}
