/*
 * Base for a full-screen, dialog-styled match screen that shows the other user's avatar and the
 * current user's avatar, each with a VIP badge. The other user's data comes from query parameters
 * of the launch Uri. The start-chat button builds a BaseUserInfo from the same parameters and
 * opens the chat, and the close button just finishes. Subclasses supply the gender parameters used
 * to pick avatar placeholders, and may override getCropAvatar to change the other user's image
 * URL.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

public abstract class LikeEachOtherActivity extends BaseActivity {

    /**
     * The other user's id, nickname and raw avatar URL from the Uri, kept for the start-chat
     * handler.
     */
    private String userId;
    private String nickName;
    private String userAvatar;
    private View closeView;
    private View startChatView;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_like_each_other);
        activityDialogStyle();
        return true;
    }

    /**
     * 弹窗主题
     */
    private void activityDialogStyle() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    /**
     * Sets the VIP badge (resource 0 clears it) and picks a gender placeholder through Tools using
     * the subclass's parameters. It then loads the URL with Glide, transformed by CircleCrop and
     * then CenterCrop.
     */
    private void setUserAvatarVipFlag(int gender, ImageView avatarView, ImageView vipImg, boolean isVipFlag, String avatarUrl) {
        vipImg.setImageResource(isVipFlag ? R.mipmap.icon_vip_medium : 0);
        int radiusImgResID = Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams());
        RequestOptions options = new RequestOptions().placeholder(radiusImgResID).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(avatarUrl).apply(options).into(avatarView);
    }

    @Override
    protected void initViews() {
        Uri uri = getIntent().getData();
        userId = uri.getQueryParameter("userId");
        nickName = uri.getQueryParameter("nickName");
        String genderStr = uri.getQueryParameter("gender");
        userAvatar = uri.getQueryParameter("avatarUrl");
        boolean me = AppUserManager.Instance().isVipFlag();
        closeView = findViewById(R.id.activity_like_each_other_close_bt);
        // A missing or empty gender falls back to 2; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int gender = StringUtils.isEmpty(genderStr) ? 2 : Integer.parseInt(genderStr);
        ImageView myVipImg = findViewById(R.id.activity_like_each_other_my_vip_iv);
        ImageView youVipImg = findViewById(R.id.activity_like_each_other_you_vip_iv);
        startChatView = findViewById(R.id.activity_like_each_other_start_chat_bt);
        boolean youIsVipFlag = uri.getBooleanQueryParameter("isVipFlag", false);
        ImageView myAvatarImg = findViewById(R.id.activity_like_each_other_my_avatar_iv);
        ImageView youAvatarImg = findViewById(R.id.activity_like_each_other_you_avatar_iv);
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        // Without a logged-in user the screen closes before any avatar loads.
        if (userInfo == null) {
            finish();
            return;
        }
        // The other user's URL goes through getCropAvatar at width 150, while the current user's
        // URL comes from getCropUrl(150).
        setUserAvatarVipFlag(gender, youAvatarImg, youVipImg, youIsVipFlag, getCropAvatar(userAvatar, 150));
        setUserAvatarVipFlag(userInfo.getGender(), myAvatarImg, myVipImg, me, userInfo.getCropUrl(150));
    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(new ClickListener());
        startChatView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_like_each_other_close_bt) {
            finish();
        } else if (v.getId() == R.id.activity_like_each_other_start_chat_bt) {
            BaseUserInfo userInfo = new BaseUserInfo();
            userInfo.setUserId(userId);
            userInfo.setNickName(nickName);
            // The chat receives the raw avatar URL, not the cropped one shown on this screen.
            userInfo.setAvatar(userAvatar);
            UIHelper.startChatActivity(Tools.getCacheRongUser(userInfo));
            finish();
        }
    }

    protected abstract int[] getGenderParams();

    /**
     * Returns the URL unchanged and ignores width; subclasses can override it to produce a cropped
     * URL.
     */
    public String getCropAvatar(String avatar, int width) {
        return avatar;
    }
}
