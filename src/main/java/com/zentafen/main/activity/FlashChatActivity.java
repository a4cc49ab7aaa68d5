/*
 * Base for a full-screen, dialog-styled screen that invites the user to chat with another user
 * passed in the launch Uri. On creation it records the visit in the current user's flash rule in
 * shared preferences, raising its count and stamping the time. The chat-now button opens the chat
 * when the user is VIP, when the Uri's chatFlag is set, or when the configuration allows coin-paid
 * chat; otherwise it opens the play screen. Subclasses supply the concrete class that Gson reads
 * the other user into.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

public abstract class FlashChatActivity extends BaseActivity {

    /**
     * The other user, decoded from the objectUserJson query parameter; subclasses can read it.
     */
    protected ObjectUserInfo objectUserInfo;
    private boolean chatFlag;
    private View chatNowView;
    private View cancelView;
    protected ImageView avatarIv;
    protected ImageView typeIv;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_flash_chat);
        activityDialogStyle();
        cacheFlashRule();
        return true;
    }

    /**
     * Loads the cached rule for the current user, sets lastFlashTime to now, adds one to nowCount
     * and writes the JSON back under that user's flash key; for example, a stored count of 2
     * becomes 3. With no logged-in user the screen closes and nothing is written.
     */
    private void cacheFlashRule() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (baseUserInfo == null) {
            finish();
            return;
        }
        FlashRuleInfo flashRuleInfo = Tools.findCacheFlashRuleInfo(baseUserInfo.getUserId());
        flashRuleInfo.setLastFlashTime(System.currentTimeMillis());
        flashRuleInfo.setNowCount(flashRuleInfo.getNowCount() + 1);
        String json = new Gson().toJson(flashRuleInfo);
        Tools.updateDataSp(Tools.getFlashKey(baseUserInfo.getUserId()), json);
    }

    /**
     * 弹窗主题
     */
    private void activityDialogStyle() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        Uri uri = getIntent().getData();
        String objectUserInfoStr = uri.getQueryParameter("objectUserJson");
        chatFlag = uri.getBooleanQueryParameter("chatFlag", false);
        objectUserInfo = new Gson().fromJson(objectUserInfoStr, getObjectUserClass());
        TextView writingTv = findViewById(R.id.activity_flash_chat_writing_tv);
        chatNowView = findViewById(R.id.activity_flash_chat_quik_now_bt);
        cancelView = findViewById(R.id.activity_flash_chat_cancel_bt);
        avatarIv = findViewById(R.id.activity_flash_chat_avatar_iv);
        typeIv = findViewById(R.id.activity_flash_chat_type_iv);
        // Gender 1 picks the "she" text; any other value picks the "he" text.
        String pronoun = UIHelper.getString(objectUserInfo.getGender() == 1 ? R.string.lab_flash_shes : R.string.lab_flash_hes);
        // Resource 0 clears the badge for non-VIP users.
        typeIv.setImageResource(objectUserInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0);
        writingTv.setText(UIHelper.getString(R.string.lab_chat_with_you, pronoun));
    }

    @Override
    protected void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        chatNowView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_flash_chat_cancel_bt) {
            finish();
        } else if (v.getId() == R.id.activity_flash_chat_quik_now_bt) {
            boolean isVipFlag = AppUserManager.Instance().isVipFlag();
            AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
            boolean coinChatFlag = configInfo == null ? false : configInfo.isCoinsPaidChatFlag();       //是否允许金币聊天
            // Any one of the three conditions opens the chat and closes this screen; with none of
            // them, the play activity is started and this screen is not finished.
            if (isVipFlag || chatFlag || coinChatFlag) {
                UIHelper.startChatActivity(Tools.getCacheRongUser(objectUserInfo));
                finish();
            } else {
                UIHelper.startPlayActivity("Flash_chat_upgrade_success", 2);
            }
        }
    }

    /**
     * Concrete type that Gson deserializes objectUserJson into.
     */
    protected abstract Class<ObjectUserInfo> getObjectUserClass();
}
