/*
 * Binds a list of users offered for video calls. Each row shows a circular avatar, the nickname
 * with an optional VIP icon, and a line of gender name and location. The gender parameters given
 * at construction drive both the gender text and the avatar placeholder. A row tap is passed to an
 * optional OnClickItemListener as a call request for that row's user.
 */
package com.zentafen.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

public class VideoCallAdapter extends GeneralRecyclerAdapter<ObjectUserInfo, VideoCallAdapter.ViewHolder> {
    /**
     * Passed to Tools with each user's gender, both to produce the gender name and to choose the
     * placeholder avatar.
     */
    private int[] genderParams;
    private OnClickItemListener onClickItemListener;


    public VideoCallAdapter(Context context, int[] genderParams) {
        super(context);
        this.genderParams = genderParams;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_call_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final BaseUserInfo userInfo = super.getItemObj(position);
        String stateStr = UIHelper.getLocationSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // A state of 1 replaces the text built from the user's own country, state and city with
        // the address Tools returns.
        if (userInfo.getState() == 1) {
            stateStr = Tools.getVestSerialAddress();
        }
        String userGender = Tools.getGenderName(userInfo.getGender(), genderParams);
        // Produces text of the form "<gender name> · <location>".
        viewHolder.ageStateTv.setText(userGender + " · " + stateStr);
        final int failMipmapId = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), genderParams);
        RequestOptions options = new RequestOptions()
                .placeholder(failMipmapId)
                .transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext)
                .load(userInfo.getCropUrl(80))
                .apply(options)
                .into(viewHolder.avatarIv);
        viewHolder.nickNameTv.setText(userInfo.getNickName());
        // Passing 0 as the end drawable removes any VIP icon that a recycled row still shows.
        viewHolder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);

        viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The listener is optional and read at tap time, so one set after binding still
                // receives taps.
                if (onClickItemListener != null) {
                    onClickItemListener.onCallClick(userInfo);
                }
            }
        });
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ageStateTv, nickNameTv;
        ImageView avatarIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ageStateTv = itemView.findViewById(R.id.video_call_item_age_state_tv);
            nickNameTv = itemView.findViewById(R.id.video_call_item_nickname_tv);
            avatarIv = itemView.findViewById(R.id.video_call_item_avatar_iv);
        }
    }

    /**
     * Callback for row taps; each method receives the bound row's user.
     */
    public interface OnClickItemListener {
        void onCallClick(BaseUserInfo userInfo);
        void onItemClick(BaseUserInfo userInfo);
    }
}
