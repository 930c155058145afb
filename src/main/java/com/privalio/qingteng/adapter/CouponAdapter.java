/*
 * Fills item_coupon rows from CouponListModel entries with name, description and an expiry date.
 * When showFooter is set, the last position is a footer instead. The footer test runs before
 * getData() is read, as that position has no coupon behind it.
 */
package com.privalio.qingteng.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.CouponListModel;
import com.privalio.qingteng.util.DateFormatter;

public class CouponAdapter extends BaseRecyclerViewAdapter<CouponListModel.CouponModel, CouponAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        if (showFooter && pos == getItemCount() - 1) {
            vh.contentView.setVisibility(View.GONE);
            vh.lastView.setVisibility(View.VISIBLE);
            return;
        }

        // Both views are reset so that a recycled holder last used as the footer shows its content
        // again.
        vh.contentView.setVisibility(View.VISIBLE);
        vh.lastView.setVisibility(View.GONE);

        CouponListModel.CouponModel model = getData().get(pos);

        vh.nameText.setText(model.name + "");
        vh.descText.setText(model.desc + "");
        // exptime is a string parsed as a long, then passed to DateFormatter.formatTime with the
        // pattern yyyy-MM-dd and placed after the label prefix. A value that is not a decimal
        // number makes parseLong throw NumberFormatException during binding.
        vh.timeText.setText("有效期：" + DateFormatter.formatTime(Long.parseLong(model.exptime), "yyyy-MM-dd"));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View contentView, lastView;
        TextView numText, nameText, descText, timeText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.item_content);
            lastView = itemView.findViewById(R.id.layout_last);

            numText = itemView.findViewById(R.id.text_num);
            nameText = itemView.findViewById(R.id.text_name);
            descText = itemView.findViewById(R.id.text_desc);
            timeText = itemView.findViewById(R.id.text_time);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_coupon;
    }
}
