/*
 * Copies the shared file into a download location on an IO thread, with the destination built from
 * the bean's content. The result is then shown as a toast on the main thread. The hosting activity
 * is finished only after a successful copy.
 */
package com.privalio.qingteng.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privalio.qingteng.share.model.ShareInfoBean;
import com.privalio.qingteng.util.FileUtils;
import com.privalio.qingteng.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShareByFileDownload extends ShareBase {

    private static final String TAG = "ShareByFile";

    public ShareByFileDownload(Context context, ShareInfoBean shareBean) {
        super(context, shareBean);
    }

    @Override
    public void shareTo() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    // The source is the bean's file path. The destination comes from
                    // FileUtils.getDownloadPath applied to the bean's content.
                    FileUtils.copy(mShareInfoBean.getFilePath(), FileUtils.getDownloadPath(mShareInfoBean.getContent()));
                    emitter.onNext(true);
                } catch (Exception e) {
                    // After onError, the emitter drops the later onComplete, so a failed copy
                    // never reaches the finish step.
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean saved) {
                        if (saved) {
                            ToastUtils.toast("已保存到Download");
                        } else {
                            ToastUtils.toast("下载文档失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are logged with their stack trace and shown as a toast, and the
                        // activity stays open.
                        Log.e(TAG, "下载文档失败", e);
                        ToastUtils.toast("下载文档失败，请重试");
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after a successful copy. A context that is not an Activity
                        // is left alone.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {

    }
}
