package com.zentafen.interact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.interact.R;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import java.util.HashMap;

/**
 * Feeds a gift grid while tracking one selected row by data index. onBindViewHolder shows each
 * gift's name, flags and icon, plus either the owned count or the coin price, depending on which
 * button of the shared RadioGroup is checked. Tapping a row moves the selection. For a VIP-only
 * gift, when the current user is not VIP, the tap also opens the upgrade flow with the optional
 * target id. getSelectItemObj gives callers the currently selected gift.
 */
public class GiftsAdapter extends GeneralRecyclerAdapter<GiftInfo, GiftsAdapter.ViewHolder> {
    private String targetId;
    /**
     * Data index of the selected gift; it starts at 0, so the first gift counts as selected until
     * another is tapped.
     */
    private int selectPosition;
    /**
     * Read on every bind, so after the checked button changes, rows must be rebound for the
     * count/price text to follow.
     */
    private RadioGroup radioGroup;
    private RecyclerView recyclerView;

    public GiftsAdapter(Context context, RecyclerView recyclerView, String targetId, RadioGroup radioGroup) {
        super(context);
        this.targetId = targetId;
        this.radioGroup = radioGroup;
        this.recyclerView = recyclerView;
    }

    public GiftInfo getSelectItemObj() {
        // Returns null when the index is out of range, e.g. an empty list with selectPosition 0.
        if(super.getItemCount() > selectPosition) {
            return super.getItemObj(selectPosition);
        }

        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.gifts_item, parent, false);

        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final GiftInfo giftInfo = getItemObj(position);

        holder.nameTv.setText(giftInfo.getGiftName());

        // Selection is reapplied on each bind, because recycled item views keep the selected flag
        // of the row they last showed.
        holder.itemView.setSelected(position == selectPosition);

        holder.hotFlagIv.setVisibility(giftInfo.isHotFlag() ? View.VISIBLE : View.GONE);
        holder.vipFlagIv.setVisibility(giftInfo.isVipExclusiveFlag() ? View.VISIBLE : View.GONE);

        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small).transform(new CenterCrop());
        Glide.with(App.mContext).load(giftInfo.getIconUrl(100)).apply(requestOptions).into(holder.iconIv);

        // Any checked button other than the shop one shows "x " plus the owned count with no
        // drawable; the shop button shows the coin price with the small coin icon at the start.
        if(radioGroup.getCheckedRadioButtonId() != R.id.dialog_gifts_shop_rb) {
            holder.coinNumTv.setText("x " + giftInfo.getNum());
            holder.coinNumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }else {
            holder.coinNumTv.setText(String.valueOf(giftInfo.getCoinsNum()));
            holder.coinNumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_coins_small, 0, 0, 0);
        }

        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The view is looked up at layout position selectPosition + 1, one past the data
                // index. E.g. with selectPosition 2, the view at layout position 3 is deselected,
                // and notifyItemChanged(3) later rebinds it, so an old row that is off-screen also
                // gets refreshed.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(selectPosition + 1);
                if(holder != null) {
                    holder.itemView.setSelected(false);
                }

                int anchor = selectPosition + 1;

                // position is fixed at bind time and stays so until the row is bound again.
                selectPosition = position;
                v.setSelected(true);

                notifyItemChanged(anchor);

                // Selection has already moved before this check, so a VIP-only gift stays selected
                // even when the upgrade screen opens.
                if(giftInfo.isVipExclusiveFlag() && AppUserManager.Instance().isVipFlag() == false){
                    HashMap<String,String> dataMap = new HashMap<String,String>();
                    if(StringUtils.isEmpty(targetId) == false){
                        dataMap.put("targetId",targetId);
                    }

                    startVipPlayActivity(dataMap);
                }

            }
        });
    }

    /**
     * Protected so a subclass can route the upgrade differently; the default passes the data map
     * on to UIHelper.startPlayActivity.
     */
    protected void startVipPlayActivity(HashMap<String,String> dataMap){
        UIHelper.startPlayActivity("Send_gift_upgrade_success",9,dataMap);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iconIv;
        ImageView vipFlagIv;
        ImageView hotFlagIv;
        TextView nameTv;
        TextView coinNumTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            coinNumTv = itemView.findViewById(R.id.gifts_item_coins_num_tv);
            vipFlagIv = itemView.findViewById(R.id.gifts_item_vip_flag_iv);
            hotFlagIv = itemView.findViewById(R.id.gifts_item_hot_flag_iv);
            iconIv = itemView.findViewById(R.id.gifts_item_icon_iv);
            nameTv = itemView.findViewById(R.id.gifts_item_name_tv);
        }
    }
}
