/*
 * Supplies pages for a banner carousel: each page is inflated from the first upgrade banner layout
 * and filled with an image and two text tags from its UpgradeBannerInfo. The banner base adapter
 * calls onCreateHolder to build a page's views and onBindView to fill them with the item at each
 * position.
 */
package com.zentafen.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.entity.UpgradeBannerInfo;
import com.zentafen.pay.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class UpgradeBannerAdapter1 extends BannerAdapter<UpgradeBannerInfo, UpgradeBannerAdapter1.ViewHolder> {

    public UpgradeBannerAdapter1(List<UpgradeBannerInfo> mDatas) {
        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrade_banner_item1, parent, false);
        return new UpgradeBannerAdapter1.ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeBannerInfo data, int position, int size) {
        // setImageResource takes a resource id, so getImageResId must return a drawable id that
        // exists in the app.
        holder.imageView.setImageResource(data.getImageResId());
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tag1Tv, tag2Tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // These ids must be declared in the inflated layout, otherwise the fields stay null
            // and binding fails.
            imageView = itemView.findViewById(R.id.upgrade_banner_item_image_iv);
            tag1Tv = itemView.findViewById(R.id.upgrade_banner_item_tag1_tv);
            tag2Tv = itemView.findViewById(R.id.upgrade_banner_item_tag2_tv);
        }
    }
}
