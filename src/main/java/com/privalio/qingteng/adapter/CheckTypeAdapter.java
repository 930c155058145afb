/*
 * Binds goods entries from GoodsListModel into item_check_type rows and can turn the last position
 * into a footer. Each bind shows one of two sub-views in the same holder. When showFooter is set
 * and the position is the last one, the footer view shows. Otherwise the content view shows,
 * filled from getData() at that position.
 */
package com.privalio.qingteng.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.GoodsListModel;

public class CheckTypeAdapter extends BaseRecyclerViewAdapter<GoodsListModel.GoodsList, CheckTypeAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        // The footer check must come first, since that position has no goods entry to read from
        // getData(). The content view is hidden so only the footer is visible.
        if (showFooter && pos == getItemCount() - 1) {
            vh.contentView.setVisibility(View.GONE);
            vh.lastView.setVisibility(View.VISIBLE);
            return;
        }

        // Both visibilities are reset on every content bind because holders are recycled; a holder
        // last used as a footer would otherwise keep its content hidden.
        vh.contentView.setVisibility(View.VISIBLE);
        vh.lastView.setVisibility(View.GONE);

        GoodsListModel.GoodsList model = getData().get(pos);
        // Joining with "" turns a null field into the text "null" instead of passing null to
        // setText.
        vh.goodsNameText.setText("" + model.goodsName);
        vh.tagText.setText("" + model.tag);
        // Type 0 gets the paper label and bg_paper. Every other value, not only 1, falls through
        // to the thesis label and bg_sub.
        if (model.type == 0) {
            vh.paperTypeText.setText(R.string.text_paper);
            vh.paperTypeText.setBackgroundResource(R.drawable.bg_paper);
        } else {
            vh.paperTypeText.setText(R.string.text_thesis);
            vh.paperTypeText.setBackgroundResource(R.drawable.bg_sub);
        }
        vh.descriptionText.setText("" + model.description);
        vh.priceDescText.setText("" + model.priceDesc);

        // isEmpty is true for both null and "", and either one hides the member-price text; only a
        // non-empty value is shown.
        if (TextUtils.isEmpty(model.memberpricedesc)) {
            vh.vipText.setVisibility(View.GONE);
        } else {
            vh.vipText.setText(model.memberpricedesc);
            vh.vipText.setVisibility(View.VISIBLE);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View contentView, lastView;

        TextView goodsNameText, tagText, paperTypeText, descriptionText, priceDescText, vipText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.layout_content);
            lastView = itemView.findViewById(R.id.layout_last);

            goodsNameText = itemView.findViewById(R.id.text_goods_name);
            tagText = itemView.findViewById(R.id.text_tag);
            paperTypeText = itemView.findViewById(R.id.text_paper_type);
            descriptionText = itemView.findViewById(R.id.text_description);
            priceDescText = itemView.findViewById(R.id.text_price_desc);
            vipText = itemView.findViewById(R.id.text_vip);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_check_type;
    }
}
