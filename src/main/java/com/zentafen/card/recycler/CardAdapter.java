/*
 * Keeps card data in one list behind a RecyclerView adapter; subclasses bind the views, while item
 * count and lookup by position read this list.
 */
package com.zentafen.card.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CardAdapter extends RecyclerView.Adapter {
    private List dataObjects;

    public CardAdapter() {
        dataObjects = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return getObjCount();
    }

    public int getObjCount() {
        return dataObjects.size();
    }

    /**
     * isNewUpdate true replaces the contents and false appends to them, so two appending refreshes
     * of three items give six.
     */
    public void onRefresh(List data, boolean isNewUpdate) {
        if (isNewUpdate) {
            dataObjects.clear();
        }
        onRefresh(data);
    }

    public void onRefresh(List data) {
        if (data != null) {
            dataObjects.addAll(data);
        }
        super.notifyDataSetChanged();
    }

    public Object getItemObj(int position) {
        return dataObjects.get(position);
    }
}
