package com.privalio.qingteng.util;

import android.content.Context;
import android.content.Intent;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.PayActivity;
import com.privalio.qingteng.activity.PaySucceedActivity;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;

import java.util.HashMap;
import java.util.Map;

public class OrderSubmitter {

    /**
     * Chooses the next screen from the server's reply: a paid order goes to the success screen
     * with the payment text; when memberstate is 1 it shows the cannot-apply text; otherwise
     * PayActivity opens with the whole order model.
     */
    private static void routeAfterSubmit(Context context, SubmitOrderModel data) {
        if (data.pay) {
            PaySucceedActivity.start(context, context.getString(R.string.coupon_pay_success));
        }
        //已经是会员
        else if (data.memberstate == 1) {
            PaySucceedActivity.start(context, context.getString(R.string.can_not_apply_coupon));
        }
        else {
            Intent intent = new Intent(context, PayActivity.class);
            // The model travels as an intent extra, so SubmitOrderModel must be Serializable or
            // Parcelable, and PayActivity must read it under this key.
            intent.putExtra("submit_order_model", data);
            context.startActivity(intent);
        }
    }


    public static void submitReduceOrder(final Context context,
                                         String fileName,
                                         String upLoadName,
                                         String fileId,
                                         String goodsId) {

        Map<String, String> params = new HashMap<>();
        params.put("title", fileName);
        params.put("author", upLoadName);
        // The content field is always sent as an empty string.
        params.put("content", "");
        params.put("fileId", fileId);
        params.put("goodsId",goodsId);

        ApiClient.postForm(context, "https://api.example-app.example/paper/submitReduceOrder", params, new DataCallback<SubmitOrderModel>() {
            @Override
            public void onSuccess(String msg, SubmitOrderModel data) {
                routeAfterSubmit(context, data);

            }

            @Override
            public void onFailure(Integer status, String msg) {
                // A failure only shows the server message; the toast helper skips empty text.
                ToastUtils.showToast(msg);
            }
        });

        // The loading dialog is shown after the request is handed to ApiClient, not before.
        LoadingDialogUtils.showLoading(context);

    }


}
