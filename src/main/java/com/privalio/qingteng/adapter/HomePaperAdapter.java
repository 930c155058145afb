/*
 * Binds CommonModel entries into item_home_paper rows: a cover image loaded by Glide, then title,
 * source and creation time. When showFooter is set, the last position becomes a footer. Content
 * and footer visibility is reset on each bind so recycled holders switch cleanly between the two.
 */
package com.privalio.qingteng.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.CommonModel;
import com.privalio.qingteng.views.RoundCornerTransform;

public class HomePaperAdapter extends BaseRecyclerViewAdapter<CommonModel, HomePaperAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        if (showFooter && pos == getItemCount() - 1) {
            // footer item
            vh.contentView.setVisibility(View.GONE);
            vh.lastView.setVisibility(View.VISIBLE);
            return;
        }

        vh.contentView.setVisibility(View.VISIBLE);
        vh.lastView.setVisibility(View.GONE);

        // Only reached for non-footer positions, so pos indexes a real data entry.
        CommonModel model = getData().get(pos);

        // The Glide request is tied to the row's context, shows bg_loading until the image arrives
        // and rounds it with RoundCornerTransform(10). Loading into the same ImageView replaces
        // that view's earlier request, so a recycled holder does not keep the previous row's
        // cover.
        Glide.with(vh.contentView.getContext())
                .load(model.imageUrl)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.bg_loading).transform(new RoundCornerTransform(10)))
                .into(vh.coverImage);

        vh.titleText.setText("" + model.title);
        vh.authorText.setText("来源: " + model.source);
        // createTime is shown as-is, with no date formatting.
        vh.timeText.setText(model.createTime + "");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View contentView, lastView;
        ImageView coverImage;
        TextView titleText, authorText, timeText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.layout_content);
            lastView = itemView.findViewById(R.id.layout_last);

            coverImage = itemView.findViewById(R.id.image_cover);
            titleText = itemView.findViewById(R.id.text_title);
            authorText = itemView.findViewById(R.id.text_author);
            timeText = itemView.findViewById(R.id.text_time);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_paper;
    }
}
