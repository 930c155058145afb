/*
 * Shows membership plans from MemberModel entries in item_vip_card rows, with a check mark only on
 * the row at the adapter's selected position. It has no footer branch, so each position reads
 * getData() directly.
 */
package com.privalio.qingteng.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.MemberModel;

public class VipCardAdapter extends BaseRecyclerViewAdapter<MemberModel, VipCardAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        MemberModel model = getData().get(pos);
        vh.nameText.setText(model.name + "");
        vh.priceText.setText(model.realPriceDesc + "");
        vh.origPriceText.setText("原价：" + model.costDesc);
        // The mark is recomputed on every bind. After the selection changes, both the old and the
        // new selected rows must be rebound before the display follows.
        vh.vipSelectedImage.setVisibility(getSelectedPosition() == pos ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, priceText, origPriceText;
        ImageView vipSelectedImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.text_name);
            vipSelectedImage = itemView.findViewById(R.id.image_selected);
            priceText = itemView.findViewById(R.id.text_price);
            origPriceText = itemView.findViewById(R.id.text_orig_price);
            // The strike-through flag is OR-ed into the existing paint flags once per holder,
            // since it never depends on the bound plan.
            origPriceText.getPaint().setFlags(origPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_vip_card;
    }

}
