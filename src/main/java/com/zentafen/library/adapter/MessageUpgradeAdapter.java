/*
 * Binds UpgradeBannerInfo items to banner pages. onCreateHolder inflates one message_banner_item
 * layout per page and wraps it in a ViewHolder, which looks up the image view and the two tag
 * views once. onBindView then fills those cached views from the item at each position.
 */
package com.zentafen.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.R;
import com.zentafen.library.entity.UpgradeBannerInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MessageUpgradeAdapter extends BannerAdapter<UpgradeBannerInfo, MessageUpgradeAdapter.ViewHolder> {

    public MessageUpgradeAdapter(List<UpgradeBannerInfo> items) {
        super(items);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the banner's RecyclerView attaches the returned view
        // itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_banner_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeBannerInfo data, int position, int size) {
        // The image comes from a local resource id rather than a URL, so no image loader is
        // involved.
        holder.imageView.setImageResource(data.getImageResId());
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    /**
     * Caches the three child views so that reusing a page does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tag1Tv, tag2Tv;

        public ViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.message_banner_item_image_iv);
            tag1Tv = view.findViewById(R.id.message_banner_item_tag1_tv);
            tag2Tv = view.findViewById(R.id.message_banner_item_tag2_tv);
        }
    }
}
