/*
 * Shows the members of one room, each with a round avatar, a nickname and a call button labelled
 * with the room price given at construction. GeneralRecyclerAdapter keeps the list. Each bind
 * picks a gender placeholder through the subclass's getGenderParams and loads the avatar with
 * Glide. It then sets two click listeners that report the member to the context, cast to
 * OnClickItemListener.
 */
package com.zentafen.room.adapter;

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
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomUserInfo;

/**
 * The members of one video room. The context must implement OnClickItemListener: a tap on the row
 * opens the member, a tap on the call button (which shows the room price) calls them. Subclasses
 * supply the gender parameters for the placeholder avatar.
 */
public abstract class RoomUserAdapter extends GeneralRecyclerAdapter<RoomUserInfo, RoomUserAdapter.ViewHolder> {
    private OnClickItemListener onClickItemListener;
    /**
     * One price for every row, because it belongs to the room, not the member.
     */
    private int roomPrice;

    public RoomUserAdapter(Context context, String roomName, int roomPrice) {
        super(context);
        // The cast happens here, so a context that does not implement OnClickItemListener throws
        // ClassCastException when the adapter is built, not on the first tap.
        this.onClickItemListener = (OnClickItemListener) context;
        this.roomPrice = roomPrice;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final RoomUserInfo userInfo = super.getItemObj(position);
        // Used only as the Glide placeholder, shown while the avatar loads; the drawable depends
        // on the member's gender and the subclass's parameters.
        int failMipmapId = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams());
        RequestOptions options = new RequestOptions()
                .placeholder(failMipmapId)
                .transform(new CircleCrop(), new CenterCrop());
        // Loading through App.mContext ties the request to the application rather than to the
        // hosting activity's lifecycle.
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(viewHolder.avatarIv);
        viewHolder.nickNameTv.setText(userInfo.getNickName());
        viewHolder.callTv.setText(UIHelper.getString(R.string.lab_room_price, roomPrice));
        // Both listeners capture this position's member and are replaced on each rebind, so
        // recycled rows never report an earlier member.
        viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onClickItemListener.onItemClick(userInfo);
            }
        });
        // The call button consumes its own taps, so pressing it reports only onCallClick, not the
        // row's onItemClick as well.
        viewHolder.callTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onClickItemListener.onCallClick(userInfo);
            }
        });
    }

    /**
     * Returns the values that Tools.getUserGenderAvatarSvgCircleImg uses, together with the
     * gender, to choose the placeholder.
     */
    protected abstract int[] getGenderParams();

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nickNameTv, callTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.room_user_item_avatar_iv);
            nickNameTv = itemView.findViewById(R.id.room_user_item_nickname_tv);
            callTv = itemView.findViewById(R.id.room_user_item_call_tv);
        }
    }

    public interface OnClickItemListener {
        void onItemClick(RoomUserInfo roomUserInfo);

        void onCallClick(RoomUserInfo roomUserInfo);
    }
}
