/*
 * Binds GiftInfo items to rows of the user's gift package list. Each row shows the gift's name,
 * its count, hot and VIP-exclusive badges, and an icon loaded with Glide.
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
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.main.R;

/**
 * 我的礼物包裹适配器
 * com.zentafen.main.adapter.MyPackageAdapter
 */
public class MyPackageAdapter extends GeneralRecyclerAdapter<GiftInfo, MyPackageAdapter.ViewHolder> {

  public MyPackageAdapter(Context context) {
    super(context);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_package_item, parent, false);
    return new ViewHolder(convertView);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
    GiftInfo giftInfo = getItemObj(i);
    viewHolder.nameTv.setText(giftInfo.getGiftName());
    // The count is shown with an "x " prefix, so a count of 3 appears as "x 3".
    viewHolder.numTv.setText("x " + giftInfo.getNum());
    // Badges are set on every bind, hidden with GONE rather than left alone, so recycled rows
    // never keep a badge from an earlier item.
    viewHolder.hotFlagIv.setVisibility(giftInfo.isHotFlag() ? View.VISIBLE : View.GONE);
    viewHolder.vipFlagIv.setVisibility(giftInfo.isVipExclusiveFlag() ? View.VISIBLE : View.GONE);
    RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small).transform(new CenterCrop());
    // The icon is requested at size argument 100, with a default gift image shown while it loads.
    Glide.with(App.mContext).load(giftInfo.getIconUrl(100)).apply(requestOptions).into(viewHolder.iconIv);
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView vipFlagIv;
    ImageView hotFlagIv;
    ImageView iconIv;
    TextView nameTv;
    TextView numTv;

    /**
     * Looks up the row views once per holder, so binding does no repeated findViewById calls.
     */
    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      vipFlagIv = itemView.findViewById(R.id.my_package_item_vip_flag_iv);
      hotFlagIv = itemView.findViewById(R.id.my_package_item_hot_flag_iv);
      iconIv = itemView.findViewById(R.id.my_package_item_icon_iv);
      nameTv = itemView.findViewById(R.id.my_package_item_name_tv);
      numTv = itemView.findViewById(R.id.my_package_item_num_tv);
    }
  }
}
