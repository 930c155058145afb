/*
 * Binds each OrderListModel.OrderList of the adapter's data to one charge_history_item row.
 * getLayoutId names that layout, the ViewHolder looks up its three TextViews once, and bindItem
 * fills them for the row at pos.
 */
package com.privalio.qingteng.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.OrderListModel;

/**
 * Recharge records, one row per order, as the charge history screen shows them; no footer.
 */
public class RechargeRecordAdapter extends BaseRecyclerViewAdapter<OrderListModel.OrderList, RechargeRecordAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        OrderListModel.OrderList model = getData().get(pos);
        // orderIdStr fills the order_id format string, and createTime fills order_time the same
        // way.
        vh.idText.setText(vh.itemView.getContext().getString(R.string.order_id, model.orderIdStr));
        vh.timeText.setText(vh.itemView.getContext().getString(R.string.order_time, model.createTime));
        // The beans text is followed by the price in full-width brackets, so "100" and "¥10" give
        // "100（¥10）". A null field shows as "null" through string concatenation.
        vh.beansText.setText(model.beansDesc + "（" + model.priceDesc + "）");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView idText, timeText, beansText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // These ids must exist in charge_history_item, or findViewById returns null and
            // bindItem fails on that field.
            idText = itemView.findViewById(R.id.tv_order_id);
            timeText = itemView.findViewById(R.id.tv_order_time);
            beansText = itemView.findViewById(R.id.tv_order_desc);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.charge_history_item;
    }
}
