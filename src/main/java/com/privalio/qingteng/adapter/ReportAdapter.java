/*
 * Binds CheckListModel check results into item_report rows and sends taps on the get-report and
 * smart-reduce buttons to one registered listener. Status decides the badge style and whether the
 * report button shows. Type and goodsidStr decide the paper label and whether the smart-reduce
 * button shows. When showFooter is set, the last position becomes a footer, and this is checked
 * before any model is read.
 */
package com.privalio.qingteng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.CheckListModel;
import com.privalio.qingteng.views.RoundCornerTransform;

public class ReportAdapter extends BaseRecyclerViewAdapter<CheckListModel.CheckList, ReportAdapter.ViewHolder> {

    /**
     * One listener serves both row actions, and each call receives that row's model.
     */
    public interface OnGetReportClickListener {
        void onReport(CheckListModel.CheckList model);
        void onSmartReduce(CheckListModel.CheckList model);
    }

    /**
     * The listener is read at tap time, so it can be set before or after rows are bound.
     */
    private OnGetReportClickListener reportListener;

    public void setOnGetReportClickListener(OnGetReportClickListener reportListener) {
        this.reportListener = reportListener;
    }

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        if (showFooter && pos == getItemCount() - 1) {
            vh.contentView.setVisibility(View.GONE);
            vh.lastView.setVisibility(View.VISIBLE);
            return;
        }
        Context context = vh.contentView.getContext();
        vh.contentView.setVisibility(View.VISIBLE);
        vh.lastView.setVisibility(View.GONE);

        final CheckListModel.CheckList model = getData().get(pos);
        vh.reportNoText.setText("报告编号: " + model.checkInfoIdStr);
        // Only status 2 shows the report button and the finished badge; any other status hides the
        // button and uses the cancel style. The click listener is attached only in the status 2
        // branch. A hidden button keeps whatever listener it had, which cannot fire while the
        // button is gone.
        if (model.status != 2) {
            vh.getReportText.setVisibility(View.GONE);
            vh.statusText.setBackgroundResource(R.drawable.bg_status_cancel);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.status_cancel));
        } else {
            vh.getReportText.setVisibility(View.VISIBLE);
            vh.getReportText.setOnClickListener(v -> {
                reportListener.onReport(model);
            });
            vh.statusText.setBackgroundResource(R.drawable.bg_status_finished);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.status_finished));
        }
        // The badge text always comes from tag; status changes only its style.
        vh.statusText.setText(model.tag + "");
        Glide.with(vh.contentView.getContext())
                .load(model.sourcepic)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.bg_loading).transform(new RoundCornerTransform(10)))
                .into(vh.coverImage);
        vh.titleText.setText("" + model.title);
        vh.authorText.setText("作者：" + model.author);
        // Type 0 gets the paper label and every other type gets the thesis label, as in
        // CheckTypeAdapter.
        if (model.type == 0) {
            vh.paperTypeText.setText(R.string.text_paper);
            vh.paperTypeText.setBackgroundResource(R.drawable.bg_paper);
        } else {
            vh.paperTypeText.setText(R.string.text_thesis);
            vh.paperTypeText.setBackgroundResource(R.drawable.bg_sub);
        }

        // Smart reduce shows only for type 0 with a goodsidStr that is not null, not empty and not
        // "-1". For example, type 0 with "-1" hides it, and type 1 hides it whatever goodsidStr
        // holds. The isEmpty check must come before equals, which would otherwise throw on null.
        if (model.type == 0
                && !TextUtils.isEmpty(model.goodsidStr)
                && !model.goodsidStr.equals("-1")) {
            vh.smartReduceText.setVisibility(View.VISIBLE);
            vh.smartReduceText.setOnClickListener(v -> {
                reportListener.onSmartReduce(model);
            });
        } else {
            vh.smartReduceText.setVisibility(View.GONE);
        }

        // repetition is shown as-is; joining with "" turns a null value into "null".
        vh.repetitionRateText.setText(model.repetition + "");
        vh.timeText.setText("时间：" + model.createTime);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View contentView, lastView;
        TextView reportNoText, statusText, titleText, paperTypeText, authorText, repetitionRateText, timeText;
        ImageView coverImage;
        TextView getReportText, smartReduceText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.item_content);
            lastView = itemView.findViewById(R.id.layout_last);

            reportNoText = itemView.findViewById(R.id.text_report_no);
            statusText = itemView.findViewById(R.id.text_status);

            coverImage = itemView.findViewById(R.id.image_cover);
            titleText = itemView.findViewById(R.id.text_title);
            paperTypeText = itemView.findViewById(R.id.text_paper_type);
            authorText = itemView.findViewById(R.id.text_author);
            repetitionRateText = itemView.findViewById(R.id.text_repetition_rate);
            timeText = itemView.findViewById(R.id.text_time);

            getReportText = itemView.findViewById(R.id.text_get_report);
            smartReduceText = itemView.findViewById(R.id.text_smart_reduce);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.item_report;
    }
}
