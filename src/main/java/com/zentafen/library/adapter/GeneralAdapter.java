/*
 * Base for ListView adapters that keep their items in an ArrayList of their own; subclasses supply
 * getView and read items through getItem. onRefresh appends an item and calls notifyDataSetChanged
 * so the list redraws.
 */
package com.zentafen.library.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list; subclasses write getView.
 */
public abstract class GeneralAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> objects = new ArrayList<>();

    public GeneralAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends one item.
     */
    public void onRefresh(T obj) {
        objects.add(obj);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. Since items are only appended here, an existing item's id never
        // changes.
        return position;
    }
}
