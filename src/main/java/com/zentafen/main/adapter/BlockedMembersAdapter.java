/*
 * Binds each blocked user to a row showing name, round avatar and unblock button. The unblock tap
 * is passed back to the context given to the constructor, provided it implements
 * OnUnBlockListener. The adapter does not remove the row itself, so the owning screen must update
 * the list after unblocking.
 */
package com.zentafen.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.main.R;

/**
 * Rows of blocked users, each with an unblock button. The screen that owns the list (the context)
 * takes the unblock clicks when it implements OnUnBlockListener.
 */
public abstract class BlockedMembersAdapter extends GeneralRecyclerAdapter<ObjectUserInfo, BlockedMembersAdapter.ViewHolder> {

    public BlockedMembersAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_members_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The row's user is captured as final here, so the click handler reports the user bound at
        // this moment. That stays correct even after the holder is recycled and rebound.
        final ObjectUserInfo userInfo = getItemObj(position);
        viewHolder.nameTv.setText(userInfo.getNickName());
        int placeholder = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams());
        RequestOptions options = new RequestOptions().placeholder(placeholder).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(viewHolder.avatarIv);
        viewHolder.unBlockBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A context that does not implement the listener is not an error: the tap is
                // simply ignored.
                if (mContext instanceof OnUnBlockListener) {
                    ((OnUnBlockListener) mContext).onUnBlock(userInfo);
                }
            }
        });
    }

    /**
     * Passed with the gender to Tools to choose the placeholder avatar shown while the photo loads
     * or when it fails.
     */
    protected abstract int[] getGenderParams();

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        Button unBlockBt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.blocked_members_item_avatar_iv);
            nameTv = itemView.findViewById(R.id.blocked_members_item_name_tv);
            unBlockBt = itemView.findViewById(R.id.blocked_members_item_unblock_bt);
        }
    }

    public interface OnUnBlockListener {
        void onUnBlock(ObjectUserInfo userInfo);
    }
}
