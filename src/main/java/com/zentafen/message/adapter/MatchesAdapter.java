/*
 * Shows a horizontal strip of matched users, padded with placeholder entries so that the
 * constructor, clear and onRefresh each leave at least ten rows. onBindViewHolder draws a
 * placeholder as a default circle with no badge and no click action. A real match gets a circular
 * avatar with a "New" badge, and tapping it opens a chat. Subclasses supply getGenderParams, which
 * is used with each user's gender to pick the avatar placeholder.
 */
package com.zentafen.message.adapter;

import android.content.Context;
import android.view.Gravity;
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
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.message.R;
import com.zentafen.message.entity.MatchInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class MatchesAdapter extends GeneralRecyclerAdapter<MatchInfo, MatchesAdapter.ViewHolder> {
    /**
     * Pixel margins read once from dimension resources: the left edge of the first row, the right
     * edge of the last row, and the left gap before every other row.
     */
    private int firstMarginLeft, lastMarginRight, centerMarginLeft;

    public MatchesAdapter(Context context) {
        super(context);
        firstMarginLeft = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_85);
        lastMarginRight = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        centerMarginLeft = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        objects.addAll(getPlaceMatchInfos());
    }

    private List<MatchInfo> getPlaceMatchInfos() {
        List<MatchInfo> matches = new ArrayList<>();
        for (int index = 0; index < 10; ++index) {
            matches.add(new MatchInfo(true));
        }
        return matches;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_matches_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final MatchInfo matchInfo = getItemObj(position);
        final ObjectUserInfo userInfo = matchInfo.getUserInfo();
        viewHolder.badgeView.setVisibility(matchInfo.isPlaceFlag() ? View.GONE : View.VISIBLE);
        if (matchInfo.isPlaceFlag()) {
            // Cancels any Glide load still pending on this recycled view, so a previous user's
            // avatar cannot arrive after the default circle is set.
            Glide.with(App.mContext).clear(viewHolder.avatarView);
            viewHolder.avatarView.setImageResource(R.drawable.android_default_ripple_circle_style);  //设置为默认的圆形背景
            viewHolder.itemView.setOnClickListener(null);
        } else {
            final int failMipmapId = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams());
            RequestOptions options = new RequestOptions()
                    .placeholder(failMipmapId)
                    .transform(new CircleCrop(), new CenterCrop());
            Glide.with(App.mContext)
                    .load(userInfo.getCropUrl(80))
                    .apply(options)
                    .into(viewHolder.avatarView);
            viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Users whose state Tools rejects get no chat; the tap is ignored.
                    if (Tools.isNotFindUserDetail(userInfo.getState())) {
                        return;
                    }
                    UIHelper.startChatActivity(Tools.getCacheRongUser(userInfo));
                }
            });
        }

        // Margins are reset on every bind because a recycled view may move between first, middle
        // and last positions. With ten rows, position 0 gets firstMarginLeft on its left. Position
        // 9 gets centerMarginLeft on its left and lastMarginRight on its right. All other rows get
        // centerMarginLeft and no right margin.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        params.setMargins(position == 0 ? firstMarginLeft : centerMarginLeft, 0,
                position == getItemCount() - 1 ? lastMarginRight : 0, 0);
        viewHolder.itemView.setLayoutParams(params);
    }

    @Override
    public void clear() {
        // Calls the base onRefresh directly, since a list of exactly ten placeholders needs no
        // padding.
        super.onRefresh(getPlaceMatchInfos(), true);
    }

    @Override
    public void onRefresh(List<MatchInfo> objects, boolean isLoadFinish) {
        // Copies the input so the padding below leaves the caller's list unchanged. Example: 3
        // matches give len 7, so seven placeholders are appended; 12 matches give a negative len
        // and pass through unchanged.
        List<MatchInfo> datas = new ArrayList<>(objects);
        int len = 10 - datas.size();
        if (len > 0) {
            for (int index = 0; index < len; ++index) {
                datas.add(new MatchInfo(true));
            }
        }
        super.onRefresh(datas, isLoadFinish);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View imageLayout;
        ImageView avatarView;
        BadgeView badgeView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.new_matches_item_img_layout);
            avatarView = itemView.findViewById(R.id.new_matches_item_avatar_view);
            // The badge is built in code and attached to the avatar, showing the text "New" at the
            // top right with no count.
            badgeView = new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badgeView.setTargetView(avatarView);
            badgeView.setShowNum(false);
            badgeView.setTextValue("New");
        }
    }


    /**
     * Gender parameters that are passed to Tools with each user's gender to choose the avatar
     * placeholder resource.
     */
    protected abstract int[] getGenderParams();
}
