/*
 * Turns upgrade banner items into slides for the youth banner library. onCreateHolder inflates one
 * item layout per slide, and the ViewHolder looks up its image and two text views once. onBindView
 * then fills them from each UpgradeBannerInfo's image resource and two tags.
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

public class UpgradeBannerAdapter extends BannerAdapter<UpgradeBannerInfo, UpgradeBannerAdapter.ViewHolder> {

    public UpgradeBannerAdapter(List<UpgradeBannerInfo> datas) {
        super(datas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot set to false leaves attaching the view to the banner's
        // recycler.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrade_banner_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeBannerInfo data, int position, int size) {
        // getImageResId must return a drawable resource id, since it goes straight to
        // setImageResource.
        holder.imageView.setImageResource(data.getImageResId());
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tag1Tv;
        TextView tag2Tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.upgrade_banner_item_image_iv);
            tag1Tv = itemView.findViewById(R.id.upgrade_banner_item_tag1_tv);
            tag2Tv = itemView.findViewById(R.id.upgrade_banner_item_tag2_tv);
        }
    }

}
