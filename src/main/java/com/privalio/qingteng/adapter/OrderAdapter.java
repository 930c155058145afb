/*
 * Binds OrderListModel orders into item_order rows and passes pay and cancel taps to two callbacks
 * the owner registers. Each bind fills the order number, status badge, cover, title, author, word
 * count, price and time. It then uses the status to decide whether the pay and cancel buttons
 * show. When showFooter is set, the last position becomes a footer. The callbacks are read from
 * their fields when a tap happens, so the setters can be called before or after rows are bound.
 */
package com.privalio.qingteng.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.OrderListModel;
import com.privalio.qingteng.views.RoundCornerTransform;

public class OrderAdapter extends BaseRecyclerViewAdapter<OrderListModel.OrderList, OrderAdapter.ViewHolder> {

    /**
     * Receives the order of the row whose pay button was tapped.
     */
    public interface OnPayClickListener {
        void toPay(OrderListModel.OrderList model);
    }

    /**
     * Receives the order of the row whose cancel button was tapped.
     */
    public interface OnCancelClickListener {
        void toCancel(OrderListModel.OrderList model);
    }

    /**
     * Each setter overwrites its field, so calling it again replaces the earlier listener.
     */
    private OnCancelClickListener cancelListener;
    private OnPayClickListener payListener;

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnPayClickListener(OnPayClickListener payListener) {
        this.payListener = payListener;
    }


    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        if (showFooter && pos == getItemCount() - 1) {
            vh.contentView.setVisibility(View.GONE);
            vh.lastView.setVisibility(View.VISIBLE);
            return;
        }
        // The context is needed to resolve the status colors below.
        Context context = vh.contentView.getContext();
        vh.contentView.setVisibility(View.VISIBLE);
        vh.lastView.setVisibility(View.GONE);

        final OrderListModel.OrderList model = getData().get(pos);
        vh.reportNoText.setText("订单号: " + model.orderIdStr);
        vh.statusText.setText(model.tag + "");
        // Status 1 gets the finished badge style, and every other status, including 0, gets the
        // cancel style. For example, status 0 shows cancel colors with both buttons visible, while
        // status 2 shows cancel colors with both buttons hidden.
        if (model.status == 1) {
            vh.statusText.setBackgroundResource(R.drawable.bg_status_finished);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.status_finished));
        } else {
            vh.statusText.setBackgroundResource(R.drawable.bg_status_cancel);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.status_cancel));
        }
        Glide.with(vh.contentView.getContext())
                .load(model.sourcepic)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.bg_loading).transform(new RoundCornerTransform(10)))
                .into(vh.coverImage);
        vh.titleText.setText("" + model.title);
        vh.authorText.setText("作者：" + model.author);
        vh.wordsText.setText("字数：" + model.wordCount);
        vh.priceText.setText(model.priceDesc + "");
        vh.timeText.setText("时间：" + model.createTime);

        // Only status 0 keeps the pay and cancel buttons visible; any other status hides both.
        if (model.status != 0) {
            vh.payText.setVisibility(View.GONE);
            vh.cancelText.setVisibility(View.GONE);
        } else {
            vh.payText.setVisibility(View.VISIBLE);
            vh.cancelText.setVisibility(View.VISIBLE);
        }

        // These listeners are set on every bind, replacing those from the holder's earlier row.
        // Each captures this row's final model, so a tap reports the order now on screen. They are
        // attached even when the buttons are hidden.
        vh.payText.setOnClickListener(v -> {
            payListener.toPay(model);
        });

        vh.cancelText.setOnClickListener(v -> {
            cancelListener.toCancel(model);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View contentView, lastView;
        TextView reportNoText, statusText, titleText, wordsText, authorText, priceText, timeText;
        ImageView coverImage;
        TextView cancelText, payText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The content root here uses item_content, while the footer uses layout_last.
            contentView = itemView.findViewById(R.id.item_content);
            lastView = itemView.findViewById(R.id.layout_last);

            reportNoText = itemView.findViewById(R.id.text_report_no);
            statusText = itemView.findViewById(R.id.text_status);

            coverImage = itemView.findViewById(R.id.image_cover);
            titleText = itemView.findViewById(R.id.text_title);
            wordsText = itemView.findViewById(R.id.text_words);
            authorText = itemView.findViewById(R.id.text_author);
            priceText = itemView.findViewById(R.id.text_price);
            timeText = itemView.findViewById(R.id.text_time);

            cancelText = itemView.findViewById(R.id.text_cancel);
            payText = itemView.findViewById(R.id.text_pay);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.item_order;
    }
}
