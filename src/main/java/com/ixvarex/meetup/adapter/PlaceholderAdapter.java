/*
 * Recycler adapter that creates no view holders of its own and binds nothing. It adds only a
 * context-taking constructor for GeneralRecyclerAdapter.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;

public class PlaceholderAdapter extends GeneralRecyclerAdapter {

    public PlaceholderAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

}
