/*
 * Adapts banner pages for the online-members strip. Each OnlineBannerInfo page holds a list of
 * users. onBindView shows the first two users' avatars as circles, and hides an avatar slot when
 * the page has fewer users. Any further users on a page are not shown.
 */
package com.zentafen.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.adapter.BannerAdapter;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.OnlineBannerInfo;
import com.zentafen.message.R;

import java.util.List;

/**
 * Pages of the online-members banner: the avatars of the (at most two) users of each page.
 */
public class MessageBannerAdapter extends BannerAdapter<OnlineBannerInfo, MessageBannerAdapter.ViewHolder> {

    public MessageBannerAdapter(List<OnlineBannerInfo> items) {
        super(items);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_online_banner_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, OnlineBannerInfo data, int position, int size) {
        List<BasicInfo> users = data.getPageList();
        // The two fixed slots put an upper limit of two avatars per page. For example, a
        // three-user page shows only users 0 and 1.
        ImageView[] avatars = {holder.avatar1Iv, holder.avatar2Iv};
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.android_default_ripple_circle_style)
                .transform(new CircleCrop(), new CenterCrop());
        for (int index = 0; index < avatars.length; index++) {
            // A page with one user hides the second avatar.
            avatars[index].setVisibility(index < users.size() ? View.VISIBLE : View.GONE);
            // Loading only for existing users avoids an index error. For example, with one user,
            // slot 0 loads users[0] and slot 1 stays gone with no request.
            if (index < users.size()) {
                Glide.with(avatars[index]).load(users.get(index).getCropUrl(80)).apply(options).into(avatars[index]);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar1Iv, avatar2Iv;

        public ViewHolder(@NonNull View view) {
            super(view);
            avatar1Iv = view.findViewById(R.id.message_online_banner_item_avatar1_iv);
            avatar2Iv = view.findViewById(R.id.message_online_banner_item_avatar2_iv);
        }
    }
}
