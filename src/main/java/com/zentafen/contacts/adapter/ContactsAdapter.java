/*
 * Binds contacts entries into grid cells and decides, cell by cell, whether a photo is blurred and
 * where a tap leads. onBindViewHolder computes a blur flag from the adapter's tab type and the
 * signed-in user's VIP flag. It loads either a blurred or a normal 200 crop, with a placeholder
 * chosen from the gender and getGenderParams. It also installs a tap handler that either opens the
 * upgrade screen using getPlayEventNameIndex or calls onUserClick. Subclasses supply the gender
 * ids and the upgrade event. They may override onUserClick, which by default opens the user detail
 * through a deep-link intent.
 */
package com.zentafen.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.util.Locale;

/**
 * Users of one contacts tab: photo, name and age. Who liked or visited me is VIP: for others the
 * photos are blurred and a tap opens the upgrade screen; otherwise a tap opens the user.
 */
public abstract class ContactsAdapter extends GeneralRecyclerAdapter<ContactsInfo, ContactsAdapter.ViewHolder> {

    /**
     * This is fixed when the adapter is built and read again on every bind.
     */
    protected ContactsTabType contactsTabType;

    public ContactsAdapter(Context context, ContactsTabType contactsTabType) {
        super(context);
        this.contactsTabType = contactsTabType;
    }

    protected abstract int[] getGenderParams();

    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType tabType);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_grid_child_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ObjectUserInfo userInfo = getItemObj(position).getUserInfo();
        // The VIP flag is read at each bind, so cells bound after an upgrade show clear photos.
        // Examples: LikedMe or Visitors for a non-VIP gives true; MyLikes gives false, and any tab
        // for a VIP gives false.
        final boolean blur = contactsTabType != ContactsTabType.MyLikes && !AppUserManager.Instance().isVipFlag();
        RequestOptions options = new RequestOptions().placeholder(Tools.getUserGenderAvatarBigImg(userInfo.getGender(), getGenderParams())).centerCrop();
        // Glide is given the application context, so the load is not tied to the lifecycle of the
        // screen that shows the grid.
        Glide.with(App.mContext).load(blur ? userInfo.getBlurCropUrl(200) : userInfo.getCropUrl(200)).apply(options).into(holder.avatarIv);
        holder.nameTv.setText(userInfo.getNickName() + ", " + Tools.getAgeByBirth(userInfo.getBirthday()));
        // The like and pass marks only show while the item is dragged.
        holder.leftIv.setAlpha(0f);
        // Holders are reused, so both marks are reset on every bind. Otherwise a recycled cell
        // could keep the alpha left over from an earlier drag.
        holder.rightIv.setAlpha(0f);
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The blur value captured at bind time decides the tap, even if the VIP flag
                // changes before the cell is bound again.
                if (blur) {
                    PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex(contactsTabType);
                    UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
                } else if (!Tools.isNotFindUserDetail(userInfo.getState())) {
                    onUserClick(userInfo);
                }
            }
        });
    }

    /**
     * 打开用户详情
     */
    protected void onUserClick(ObjectUserInfo userInfo) {
        Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("UserDetail")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("nickName", userInfo.getNickName())
                .appendQueryParameter("userId", userInfo.getUserId())
                .build();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        ImageView leftIv;
        ImageView rightIv;

        ViewHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.contacts_grid_child_item_avatar_iv);
            nameTv = itemView.findViewById(R.id.contacts_grid_child_item_name_tv);
            leftIv = itemView.findViewById(R.id.contacts_grid_child_item_left_iv);
            rightIv = itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
        }
    }
}
