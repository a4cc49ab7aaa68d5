package com.zentafen.library.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list that is replaced or extended page by page.
 */
public abstract class GeneralRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected List<T> objects = new ArrayList<>();

    public GeneralRecyclerAdapter(Context context) {
        mContext = context;
    }

    public T getItemObj(int position) {
        return objects.get(position);
    }

    public List<T> getObjects() {
        return objects;
    }

    /**
     * The real number of items; getItemCount may be overridden to count rows instead.
     */
    public int getObjCount() {
        return objects.size();
    }

    @Override
    public int getItemCount() {
        return getObjCount();
    }

    /**
     * The first page replaces the list, later pages are appended.
     */
    public void onRefresh(List<T> list, boolean isFirstPage) {
        if (isFirstPage) objects.clear();
        objects.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws the row of an item that changed in place.
     */
    public void onRefresh(Object data) {
        int index = objects.indexOf(data);
        if (index >= 0) notifyItemChanged(index);
    }

    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }

    /**
     * A swiped-away item leaves the list.
     */
    public void onSwiped(Object item, int adapterPosition) {
        objects.remove(item);
        notifyItemRemoved(adapterPosition);
    }
}
