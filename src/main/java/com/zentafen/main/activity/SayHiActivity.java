/*
 * Shows another user's profile card, passed in through the intent, and lets the current user
 * either send a greeting or start a chat. initViews reads the extras and fills the header, and
 * sayHiObject switches the buttons and hint between the not-yet-greeted and greeted states.
 * Greetings go from one of two dialogs to the presenter, whose answers arrive in findDataCallBack
 * keyed by result tag, which posts EventBus events and updates the UI. Starting a chat needs VIP
 * status or coin-paid chat enabled in the config, and subclasses supply the chat screen and the
 * gender icon parameters.
 */
package com.zentafen.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.WinkListDialog;
import com.zentafen.main.view.WinkOtherDialog;

public abstract class SayHiActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    protected ImageView avatarIv;// 用户头像
    protected ImageView typeIv;
    protected TextView hiHintTv;
    protected TextView nameTv;
    protected TextView ageTv;
    private Button startChatBt;// 开始聊天
    private Button sayHiBt;// 打招呼
    protected BasicInfo appUserInfo; // 当前用户信息
    /**
     * Stays -1 when the caller passes no position, and is sent back unchanged in SayHiInfo so the
     * sender can find its list item.
     */
    private int position; // 列表位置

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_say_hi);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        // appUserInfo must be present in the intent, since its gender and nickname are read below
        // without a null check.
        boolean isSayHi = super.getIntent().getBooleanExtra("isSayHi", false);
        position = super.getIntent().getIntExtra("position", -1);
        appUserInfo = super.getIntent().getParcelableExtra("appUserInfo");
        //initTopBar
        TextView title = super.findViewById(R.id.header_layout_content_tv);
        avatarIv = super.findViewById(R.id.activity_say_hi_avatar_view);
        startChatBt = super.findViewById(R.id.activity_say_hi_start_bt);
        sayHiBt = super.findViewById(R.id.activity_say_hi_operate_bt);
        typeIv = super.findViewById(R.id.activity_say_hi_type_view);
        hiHintTv = super.findViewById(R.id.activity_say_hi_hint_tv);
        nameTv = super.findViewById(R.id.activity_say_hi_name_tv);
        ageTv = super.findViewById(R.id.activity_say_hi_age_tv);
        int gender = appUserInfo.getGender();
        // The gender plus the subclass's parameters pick the icon, the badge background and the
        // circular placeholder avatar, so each subclass can style them differently.
        @DrawableRes int drawableId = Tools.getUserGenderIcon(gender, getGenderParams());
        @DrawableRes int drawableBg = Tools.getUserGenderIconBg(gender, getGenderParams());
        @DrawableRes int avatarSvgImg = Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams());
        ageTv.setBackgroundResource(drawableBg);
        ageTv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        RequestOptions options = new RequestOptions()
                .placeholder(avatarSvgImg)
                .transform(new CircleCrop(), new CenterCrop());
        // Glide is bound to the application context, so the load is not tied to this activity's
        // lifecycle; the placeholder shows until the cropped 150 image arrives.
        Glide.with(App.mContext)
                .load(appUserInfo.getCropUrl(150))
                .apply(options)
                .into(avatarIv);
        nameTv.setText(appUserInfo.getNickName());
        title.setText(R.string.lab_say_hi_txt);
        sayHiObject(isSayHi);
    }

    /**
     * Toggles between the two states: not greeted keeps the greet button and shows a hollow
     * outline chat button, while greeted hides the greet button and makes chat the filled primary
     * action; findDataCallBack calls it again with true after a successful greeting.
     */
    private void sayHiObject(boolean isSayHi) {
        if (!isSayHi) {
            startChatBt.setBackgroundResource(R.drawable.android_theme_hollow_ripple_circle_style);
            startChatBt.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorPrimary));
            hiHintTv.setText(UIHelper.getString(R.string.lab_not_say_hi_hint, appUserInfo.getNickName()));
        } else {
            sayHiBt.setVisibility(View.GONE);
            startChatBt.setTextColor(Color.WHITE);
            startChatBt.setBackgroundResource(R.drawable.android_theme_ripple_circle_style);
            hiHintTv.setText(UIHelper.getString(R.string.lab_say_hi_hint, appUserInfo.getNickName()));
        }
    }

    @Override
    protected void initListener() {
        sayHiBt.setOnClickListener(new ClickListener());
        startChatBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The greet button opens the phrase list, while the chat button is gated by membership and
        // config.
        if (v.getId() == R.id.activity_say_hi_operate_bt) {
            startWinkList();
        } else if (v.getId() == R.id.activity_say_hi_start_bt) {
            boolean isVip = AppUserManager.Instance().isVipFlag();
            AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
            boolean coinsPaidChat = configInfo != null && configInfo.isCoinsPaidChatFlag();
            // Example: a non-VIP user whose config is missing or has coin-paid chat off goes to
            // the upgrade screen; a VIP user, or anyone when coin-paid chat is on, goes straight
            // to the subclass's chat screen.
            if (!isVip && !coinsPaidChat) {
                UIHelper.startPlayActivity("User_detail_sayHi_upgrade_success", 2);
            } else {
                startChatActivity();
            }
        }
    }

    /**
     * 开始聊天
     */
    protected abstract void startChatActivity();

    /**
     * Returns the extra values handed to the Tools gender helpers in initViews, so the icon, badge
     * and placeholder fit the subclass.
     */
    protected abstract int[] getGenderParams();

    /**
     * 打招呼弹框，打招呼调用接口
     */
    private void startWinkList() {
        WinkListDialog dialog = new WinkListDialog();
        Bundle bundle = new Bundle();
        // The list shows the fixed common phrases from resources; one of them must equal the
        // lab_other string for the custom dialog to be reachable.
        String[] winkList = UIHelper.getStringArray(R.array.say_hi_common_words);
        bundle.putString("title", UIHelper.getString(R.string.lab_send_wink_title));
        bundle.putStringArray("items", winkList);
        dialog.setArguments(bundle);
        dialog.setOnItemClickListener(new WinkListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (UIHelper.getString(R.string.lab_other).equals(item)) {
                    // 跳转自定义弹框
                    startWinkOther();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("winkContent", item);
                    Tools.statisticsEvent("SayHi_fast_send", bundle);
                    // Sends the chosen phrase itself as the greeting text, after logging it with
                    // the analytics event.
                    mPresenter.sayHi(appUserInfo.getUserId(), item, false, true);
                }
            }
        });
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "winkListDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, without throwing; the dialog may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 打招呼自定义
     */
    private void startWinkOther() {
        WinkOtherDialog dialog = new WinkOtherDialog();
        dialog.setOnConfirmListener(new WinkOtherDialog.OnConfirmListener() {
            @Override
            public void getValue(String value) {
                Tools.statisticsEvent("SayHi_div_send");
                // Free-text greetings take the same presenter call as the list phrases, so the
                // same sayHi result handling applies to both.
                mPresenter.sayHi(appUserInfo.getUserId(), value, false, true);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("title", UIHelper.getString(R.string.lab_send_wink_title));
        dialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "winkOtherDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Both success branches need the success flag and code 200 together; anything else falls
        // through to the 5002 check or the generic toast.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("sayHi".equals(result.getTag())) {
                // Broadcasts who was greeted and at which list position so other screens can mark
                // that user, then flips this screen into the greeted state.
                SayHiInfo sayHiInfo = new SayHiInfo(appUserInfo.getUserId(), position);
                EventBusManager.Instance().post(sayHiInfo);
                sayHiObject(true);
                UIHelper.showToast(R.string.lab_success);
            } else if ("findUserCoinsMinutes".equals(result.getTag())) {
                Gson gson = new Gson();
                UserCoinsMinutes userCoinsMinutes = gson.fromJson(result.getData(),
                        UserCoinsMinutes.class);
                AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
                // Falls back to 10 coins when no config is loaded; nextOperate also treats a
                // configured 0 as 10.
                int minCoins = configInfo == null ? 10 : configInfo.getMsgCostGold();
                // The stored coin balance is refreshed before the decision and the event
                // broadcast, so listeners read the new balance.
                AppUserManager.Instance().refreshMyCoinsMinutes(userCoinsMinutes);
                nextOperate(userCoinsMinutes.getCoins(), minCoins);
                EventBusManager.Instance().post(userCoinsMinutes);
            }
        } else if (result.getCode() == 5002) {
            // Gender 1 yields "she"/"her"; any other value, including unknown, yields "he"/"him".
            String pre = appUserInfo.getGender() == 1 ? "she" : "he";
            String pronouns = appUserInfo.getGender() == 1 ? "her" : "him";
            showGeneralMsgDialog(UIHelper.getString(R.string.lab_sorry_contact_he, pre, pronouns));
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Chat needs strictly more coins than the threshold. Example: with a threshold of 20, 20 coins
     * leads to the upgrade screen and 21 coins opens chat.
     */
    private void nextOperate(int coins, int minCoins) {
        if (coins > (minCoins == 0 ? 10 : minCoins)) {
            startChatActivity();
        } else {
            UIHelper.startPlayActivity("User_detail_sayHi_upgrade_success", 2);
        }
    }

    /**
     * 显示提示信息弹框
     *
     * @param msg 提示信息
     */
    private void showGeneralMsgDialog(String msg) {
        GeneralMsgDialog dialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg", msg);
        dialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "generalMsgDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Finishes this screen when an event list containing All carries this user's id; the id is
     * read from the first element whichever one was All. An empty event list never sets isAll, so
     * event[0] is not reached.
     */
    public void onEventMainThread(@NonNull MainTabType... event) {
        if (appUserInfo != null) {
            boolean isAll = false;
            for (MainTabType type : event) {
                if (type == MainTabType.All) {
                    isAll = true;
                    break;
                }
            }
            if (isAll) {
                MainTabType type = event[0];
                if (!StringUtils.isEmpty(type.getValue()) &&
                        type.getValue().equals(appUserInfo.getUserId())) {
                    super.finish();
                }
            }
        }
    }

}
