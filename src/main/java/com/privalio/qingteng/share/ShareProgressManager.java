/*
 * Relays share progress states to a single ShareProgressHandler. setCurrentState records the
 * state, wraps it with the event in a Message, and the handler's switch calls the matching
 * callback. Because handleMessage is invoked directly instead of posting to the main looper, the
 * callback runs synchronously on the caller's thread.
 */
package com.privalio.qingteng.share;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privalio.qingteng.share.model.ShareInfoBean;

public class ShareProgressManager {

    private ShareProgressHandler shareProgressHandler;

    /**
     * These values serve as Message.what codes and must stay distinct for the switch below.
     */
    public static final int STATE_PREPARE_DATA = 2;
    public static final int STATE_SHARE_SEND = 3;
    public static final int STATE_RECEIVE_RESULT = 4;
    public static final int STATE_SHARE_CANCEL = 5;
    public static final int STATE_SHARE_ERROR = 6;

    private int currentState;

    public ShareProgressManager(ShareProgressHandler handler) {
        this.shareProgressHandler = handler;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The cast relies on setCurrentState always passing a ProgressEvent as obj.
            ProgressEvent event = (ProgressEvent) message.obj;
            // A code with no case here is ignored, and no callback runs.
            switch (message.what) {
                case STATE_PREPARE_DATA:
                    shareProgressHandler.onPrepareData(event);
                    break;
                case STATE_SHARE_SEND:
                    shareProgressHandler.onShareSend(event);
                    break;
                case STATE_RECEIVE_RESULT:
                    shareProgressHandler.onReceiveResult(event);
                    break;
                case STATE_SHARE_CANCEL:
                    shareProgressHandler.onShareCancel(event);
                    break;
                case STATE_SHARE_ERROR:
                    shareProgressHandler.onShareError(event);
                    break;
            }
        }
    };



    /**
     * Builds the event that share classes pass to setCurrentState, pairing a platform name with
     * the bean.
     */
    public static ProgressEvent createEvent(String shareplatform, ShareInfoBean shareInfoBean) {
        return new ProgressEvent(shareplatform, shareInfoBean);
    }

    public void setCurrentState(int state, ProgressEvent event) {
        currentState = state;
        // obtainMessage takes a Message from the pool. Calling handleMessage directly skips the
        // queue, so a caller on a background thread receives the callback on that same thread.
        Message message = handler.obtainMessage(state, event);
        handler.handleMessage(message);
        // The message can be recycled at once because it was never enqueued. Callbacks must not
        // keep it after they return.
        message.recycle();
    }

    /**
     * Holds the platform name and share bean handed to each callback. There are no setters.
     */
    public static class ProgressEvent {
        private String sharePlatform;
        private ShareInfoBean shareInfoBean;
        public ProgressEvent(String platform, ShareInfoBean shareBean) {
            this.sharePlatform = platform;
            this.shareInfoBean = shareBean;
        }

        public String getSharePlatform() {
            return sharePlatform;
        }

        public ShareInfoBean getShareInfoBean() {
            return shareInfoBean;
        }
    }

    public interface ShareProgressHandler {
        void onPrepareData(ProgressEvent event);
        void onShareSend(ProgressEvent event);
        void onReceiveResult(ProgressEvent event);
        void onShareCancel(ProgressEvent event);
        void onShareError(ProgressEvent event);
    }
}
