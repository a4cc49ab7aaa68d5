/*
 * Shows each BannerActivityInfo as a rounded banner image. The banner library hands onBindView a
 * BannerImageHolder per page, and the method loads that item's image URL into the holder's
 * ImageView through Glide, showing a placeholder until the load finishes.
 */
package com.zentafen.library.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BannerActivityInfo;
import com.zentafen.library.utils.Tools;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

public class ActivityBannerAdapter extends BannerImageAdapter<BannerActivityInfo> {

    public ActivityBannerAdapter() {
        super(null);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerActivityInfo data, int position, int size) {
        // Center-crop runs before the rounded corners, so the 10 dp radius, converted to pixels by
        // Tools.dip2px, is cut into the already cropped bitmap.
        BitmapTransformation[] transformations = {new CenterCrop(), new RoundedCorners(Tools.dip2px(10f))};
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.icon_banner_empty)
                .transform(transformations);
        // Uses the application context stored in App, so the load is not tied to an activity's
        // lifecycle.
        Glide.with(App.mContext)
                .load(data.getImgUrl())
                .apply(options)
                .into(holder.imageView);
    }
}
