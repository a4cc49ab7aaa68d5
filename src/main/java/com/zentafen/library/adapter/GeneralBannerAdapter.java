/*
 * Binds a list of ViewBannerInfo to banner pages built from general_banner_item, placing tag1 and
 * tag2 in its two text views. onCreateHolder inflates the layout and its ViewHolder looks up both
 * TextViews once, so onBindView only sets the text for the item being shown.
 */
package com.zentafen.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.zentafen.library.R;
import com.zentafen.library.entity.ViewBannerInfo;

import java.util.List;

/**
 * Text banner: each page shows tag1 above tag2.
 */
public class GeneralBannerAdapter extends BannerAdapter<ViewBannerInfo, GeneralBannerAdapter.ViewHolder> {

    public GeneralBannerAdapter(List<ViewBannerInfo> items) {
        super(items);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout's parameters and
        // leaves attaching the view to RecyclerView.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_banner_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, ViewBannerInfo data, int position, int size) {
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tag1Tv, tag2Tv;

        /**
         * Both views are found once per holder and reused each time the holder is bound to another
         * item.
         */
        public ViewHolder(@NonNull View view) {
            super(view);
            tag1Tv = view.findViewById(R.id.general_banner_item_tag1_tv);
            tag2Tv = view.findViewById(R.id.general_banner_item_tag2_tv);
        }
    }
}
