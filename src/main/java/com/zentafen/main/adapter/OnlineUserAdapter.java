/*
 * Binds each online user to a row and forwards taps to the hosting screen. A tap on the row opens
 * the user, and a tap on the call view starts a call. Both go through OnClickItemListener, and
 * NoDoubleClickListener filters repeated taps. The listener is taken once from the constructor's
 * context and reused for every row.
 */
package com.zentafen.main.adapter;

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
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * Rows of online users: avatar, name, age and place, and a call button. Taps go to the screen
 * that hosts the list, which must implement OnClickItemListener.
 */
public abstract class OnlineUserAdapter extends GeneralRecyclerAdapter<BaseUserInfo, OnlineUserAdapter.ViewHolder> {

    private OnClickItemListener onClickItemListener;

    public OnlineUserAdapter(Context context) {
        super(context);
        // The cast sets a precondition: the context must implement OnClickItemListener, or
        // construction throws ClassCastException.
        onClickItemListener = (OnClickItemListener) context;
    }

    /**
     * Passed to Tools to pick the gender-based fallback avatar.
     */
    protected abstract int[] getGenderParams();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.online_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BaseUserInfo userInfo = getItemObj(position);
        RequestOptions options = new RequestOptions()
                .placeholder(Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams()))
                .transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(holder.avatarIv);
        holder.nameTv.setText(userInfo.getNickName());
        String place = UIHelper.getLocationAntiSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // The age is always shown. The place follows only when it is not empty. For example, age
        // 25 with no place gives "25", and with place P it gives "25 · P".
        holder.ageAddressTv.setText(Tools.getAgeByBirth(userInfo.getBirthday()) + (place.isEmpty() ? "" : " · " + place));
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Each listener is created at bind time with the row's own user, so a recycled
                // holder never reports the previous user.
                onClickItemListener.onItemClick(userInfo);
            }
        });
        holder.callView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onClickItemListener.onCallClick(userInfo);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView ageAddressTv;
        View callView;

        ViewHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.online_user_item_avatar_iv);
            nameTv = itemView.findViewById(R.id.online_user_item_name_tv);
            ageAddressTv = itemView.findViewById(R.id.online_user_item_age_address_tv);
            callView = itemView.findViewById(R.id.online_user_item_call_bt);
        }
    }

    public interface OnClickItemListener {
        void onItemClick(BaseUserInfo baseUserInfo);

        void onCallClick(BaseUserInfo baseUserInfo);
    }
}
