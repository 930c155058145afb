/*
 * Lists files from FileModel entries in item_file_directory rows. Each row shows the last path
 * segment as the name, plus time and size strings that arrive already formatted. When showFooter
 * is set, the last position becomes a footer. Otherwise it is the final file and hides its
 * divider.
 */
package com.privalio.qingteng.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.model.FileModel;

public class FileDirectoryAdapter extends BaseRecyclerViewAdapter<FileModel, FileDirectoryAdapter.ViewHolder> {

    @Override
    protected void bindItem(ViewHolder vh, int pos) {
        if (showFooter && pos == getItemCount() - 1) {
            vh.contentView.setVisibility(View.GONE);
            vh.lastView.setVisibility(View.VISIBLE);
            return;
        }

        vh.contentView.setVisibility(View.VISIBLE);
        vh.lastView.setVisibility(View.GONE);
        FileModel fileModel = getData().get(pos);

        // Splitting the absolute path on "/" and taking the last part gives the bare name; for
        // example, "/sdcard/docs/a.pdf" yields "a.pdf".
        String[] pathParts = fileModel.file.getAbsolutePath().split("/");
        String fileName = pathParts[pathParts.length - 1];

        vh.fileNameTextView.setText(fileName);
        vh.timeTextView.setText(fileModel.time);
        vh.sizeTextView.setText(fileModel.size);

        // The divider is hidden only at the last position. With a footer shown, that position has
        // already returned above, so every file row keeps its divider. Without a footer, the final
        // file row hides it.
        vh.dividerView.setVisibility(pos == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View contentView, lastView;

        TextView fileNameTextView;
        TextView timeTextView;
        TextView sizeTextView;

        /**
         * Separator line whose visibility bindItem sets for each row.
         */
        View dividerView;

        public ViewHolder(View view) {
            super(view);

            contentView = view.findViewById(R.id.layout_content);
            lastView = view.findViewById(R.id.layout_last);

            fileNameTextView = view.findViewById(R.id.text_file_name);
            timeTextView = view.findViewById(R.id.text_time);
            sizeTextView = view.findViewById(R.id.text_size);
            dividerView = view.findViewById(R.id.view_divider);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_file_directory;
    }
}
