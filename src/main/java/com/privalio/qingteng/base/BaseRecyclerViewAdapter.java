/*
 * Generic RecyclerView adapter base over items of type M with holders of type T. Subclasses supply
 * the row layout and bindItem. The base creates holders by reflection, attaches a click listener
 * that reports the bound position, and can count one extra footer row after the data. Data is set,
 * replaced or appended through methods that each refresh the whole list, and selectedPosition is
 * stored for subclasses to read when binding.
 */
package com.privalio.qingteng.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.GenericTypeResolver;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.views.RoundCornerTransform;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<M,T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundCornerTransform(5)).placeholder(R.drawable.bg_loading);
    protected OnItemClickListener onItemClickListener;
    /**
     * When true, getItemCount reports one extra row past the data; bindItem must handle that row,
     * and clicks on it are ignored.
     */
    protected boolean showFooter;
    /**
     * Held by reference, not copied, so later changes by the caller show after the next notify.
     */
    private List<M> items;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    protected abstract int getLayoutId();

    protected abstract void bindItem(T holder, int position);

    public void setData(List<M> _items, boolean _showFooter) {
        items = _items;
        showFooter = _showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when there is data: 3 items with a footer gives 4 rows,
        // while 0 items gives 0 even with a footer.
        if (this.showFooter) {
            if (items == null || items.size() == 0) {
                return 0;
            } else {
                return items.size() + 1;
            }
        }
        if (items == null || items.size() == 0) {
            return 0;
        } else {
            return items.size();
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final T holder, final int position) {
        try {
            bindItem(holder, position);
            // Each bind installs a fresh listener on the reused row view, replacing the one from
            // its previous position.
            holder.itemView.setOnClickListener(view -> {

                // The footer is the last row, so with 3 items and a footer a click at position 3
                // does nothing.
                if (showFooter && position == getItemCount() - 1) {
                    return;
                }

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
        } catch (Exception e) {
            // Binding errors are logged and swallowed, leaving that row possibly half bound rather
            // than crashing the list.
            Logger.logException("execute onBindViewHolder error", e);
        }
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // The class resolved with index 1 from this adapter's type arguments is built as T, so it
        // needs a public constructor taking a View; otherwise an IllegalStateException is thrown.
        Class<?> clz = GenericTypeResolver.resolveSuperclassArgument(this,1);
        T vh = null;
        try {
            vh = (T) clz.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException(clz + " needs a public constructor taking a View", e);
        }
        return vh;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void replaceData(List<M> _items) {
        items = _items;
        notifyDataSetChanged();
    }

    public List<M> getData() {
        return items;
    }

    /**
     * Appends to the stored list in place, so a list passed earlier must be mutable; with no list
     * yet, the given one is stored as is.
     */
    public void addData(List<M> _items, boolean _showFooter) {
        showFooter = _showFooter;
        if (items == null) {
            replaceData(_items);
            return;
        }
        items.addAll(_items);
        notifyDataSetChanged();
    }

    /**
     * Refreshes every row so both the old and the new selection can redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
