/*
 * Sends a report to the server rather than composing an email. shareTo shows a report dialog, and
 * the type the user picks is posted with two ids taken from the bean's extra info. The request
 * runs on an IO thread. Its result is handled on the main thread, where the dialogs are dismissed
 * and a toast shows the outcome. When the stream completes, the hosting activity is finished if
 * the context is an Activity.
 */
package com.privalio.qingteng.share;

import android.app.Activity;
import android.content.Context;

import com.privalio.qingteng.api.RetrofitClient;
import com.privalio.qingteng.model.BaseResponse;
import com.privalio.qingteng.share.model.ShareInfoBean;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.view.LoadingDialog;
import com.privalio.qingteng.view.ReportDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ShareByEmail extends ShareBase {

    LoadingDialog loadingDialog;
    ReportDialog reportDialog;

    public ShareByEmail(Context context, ShareInfoBean shareBean) {
        super(context, shareBean);
    }

    @Override
    public void shareTo() {
        // Both dialogs are created on each call and kept in fields so the result callbacks can
        // dismiss them.
        loadingDialog = new LoadingDialog(context);
        reportDialog = new ReportDialog(context, new ReportDialog.Delegate() {
            @Override
            public void onBtnClick(String type) {
                // The request starts before the loading dialog is shown. Its callbacks are
                // delivered to the main thread later, so dismiss cannot run ahead of show.
                sendEmail(type);
                loadingDialog.show("发送中");
            }
        });
        reportDialog.show();
    }

    private void sendEmail(String reportType) {
        // Extra info must hold two ids joined by ###, so "a###b" gives a and b. A value without
        // the separator makes ids[1] throw.
        String[] ids = mShareInfoBean.getExtraInfo().split("###");
        RetrofitClient.INSTANCE.getApiRxService()
                .sendReportSync(reportType, ids[0], ids[1])
                .map(new Function<BaseResponse<Object>, Boolean>() {
                    @Override
                    public Boolean apply(BaseResponse<Object> objectBaseResponse) throws Exception {
                        // Only response code 10000 counts as sent. Any other code leads to the
                        // failure toast.
                        return objectBaseResponse.getCode() == 10000;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean sent) {
                        loadingDialog.dismiss();
                        reportDialog.dismiss();
                        if (sent) {
                            ToastUtils.toast("已发送");
                        } else {
                            ToastUtils.toast("发送失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the loading dialog is closed here, which leaves the report dialog
                        // open for a retry. onComplete does not follow an error, so the activity
                        // stays.
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        ToastUtils.toast("发送失败，请重试");
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext. The activity is finished even when the code was not
                        // 10000.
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
