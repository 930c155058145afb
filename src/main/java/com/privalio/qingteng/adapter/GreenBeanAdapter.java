/*
 * Shows recharge options from ChargeModel entries in item_green_bean rows: bean count, current
 * price and a struck-through original price. Unlike the footer-aware adapters here, it has no
 * footer branch, so every position reads getData() directly.
 */
package com.privalio.qingteng.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.ChargeModel;

public class GreenBeanAdapter extends BaseRecyclerViewAdapter<ChargeModel, GreenBeanAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        ChargeModel model = getData().get(pos);
        vh.beanNumText.setText(model.beans + "");
        vh.realPriceText.setText("￥" + model.price);
        vh.origPriceText.setText("原价：￥" + model.orgPrice);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView beanNumText, realPriceText, origPriceText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            beanNumText = itemView.findViewById(R.id.text_bean_num);
            realPriceText = itemView.findViewById(R.id.text_real_price);
            origPriceText = itemView.findViewById(R.id.text_orig_price);
            // The strike-through flag is OR-ed into the existing paint flags so the other flags
            // stay set. It is applied once per holder because it never depends on the bound item.
            origPriceText.getPaint().setFlags(origPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_green_bean;
    }

}
