package com.privalio.qingteng.view.sugaradapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row of a SugarAdapter, bound to an item of type T. A subclass declares a public static
 * MAPPER field (a {@link Mapper}) naming its row layout, and a public constructor taking the
 * inflated View; SugarAdapter creates it by reflection.
 *
 * Written in Java so that Kotlin subclasses may override onBindData with either List or
 * MutableList payloads.
 */
public abstract class SugarHolder<T> extends RecyclerView.ViewHolder {

    /**
     * The item this row shows. It is set before every onBindData call, so click handlers read the
     * item currently on screen.
     */
    protected T mData;

    protected Context mContext;

    public SugarHolder(View view) {
        super(view);
        mContext = view.getContext();
    }

    /**
     * Called by SugarAdapter: stores the item in mData, then binds it.
     */
    void bindData(T data, List<Object> payloads) {
        mData = data;
        onBindData(data, payloads);
    }

    public abstract void onBindData(T data, List<Object> payloads);

    public String getString(@StringRes int id) {
        return mContext.getString(id);
    }

    public int getColor(@ColorRes int id) {
        return ContextCompat.getColor(mContext, id);
    }

    /**
     * Gives the row layout of a holder class.
     */
    public interface Mapper {
        @LayoutRes
        int getItemViewLayout();
    }

    /**
     * Runs once for each holder the adapter creates, before it is first bound.
     */
    public interface OnCreatedCallback<H extends SugarHolder<?>> {
        void onCreated(H holder);
    }
}
