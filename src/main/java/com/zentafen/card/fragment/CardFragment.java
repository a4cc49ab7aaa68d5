/*
 * Base screen for swiping match cards. It binds the layout's views, attaches the subclass's
 * MatchCardAdapter to a CardSlidePanel and uses setLoadingType to decide which one of several
 * panels is visible. Loading starts in requestLocationData, which asks CardPresenter for
 * recommended cards only when location is switched on and location permission is held. Otherwise
 * it shows the turn-location panel and requests permission or offers the system location settings.
 * Listeners are attached in initListener and clicks are dispatched by view id in onDelayClick.
 * MainTabType events from the event bus clear the cards and reload them, and the banner follows
 * the fragment's start, stop and destroy-view lifecycle.
 */
package com.zentafen.card.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.card.R;
import com.zentafen.card.adapter.MatchCardAdapter;
import com.zentafen.card.presenter.CardPresenter;
import com.zentafen.card.view.CardSlidePanel;
import com.zentafen.library.adapter.GeneralBannerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.ViewBannerInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.service.MatchService;
import com.zentafen.library.utils.UIHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Subclasses supply the adapter, the gender avatar resource and the say-hi action. This class
 * registers itself as the panel's CardSwitchListener in initListener.
 */
public abstract class CardFragment extends BasePermissionMvpFragment<IBaseView, CardPresenter> implements IBaseView, CardSlidePanel.CardSwitchListener {

    private View matchLoadingView;
    private LottieAnimationView matchLottieView;
    private LottieAnimationView loveUpgradeView;
    private View searchView;
    private View premiumView;
    protected ImageButton passIb;
    protected ImageButton likeIb;
    private View turnLocView;
    private View nextRoundView;
    protected ImageButton hiMsgIb;
    private View turnLocBt;
    private View premiumBt;
    private View nextRoundBt;
    protected CardSlidePanel cardSlidePanel;
    private Button emptyBt;
    private View cardSlideView;
    protected MatchCardAdapter cardAdapter;
    private ImageView vipIv;
    private ImageView avatarIv;
    private TextView nextRoundTv;
    private Banner<ViewBannerInfo, GeneralBannerAdapter> controViewBanner;
    /**
     * Built once per fragment instance from the application context, and exposed to subclasses as
     * a protected field.
     */
    protected Intent intent = new Intent(App.mContext, MatchService.class);

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroy, so onEventMainThread
        // receives events only while the fragment exists.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View root) {
        matchLoadingView = root.findViewById(R.id.fragment_card_content_match_loading_view);
        loveUpgradeView = root.findViewById(R.id.fragment_card_content_love_upgrade_view);
        premiumView = root.findViewById(R.id.fragment_card_content_match_premium_layout);
        turnLocView = root.findViewById(R.id.fragment_card_content_turn_location_layout);
        nextRoundView = root.findViewById(R.id.fragment_card_content_next_round_layout);
        cardSlideView = root.findViewById(R.id.fragment_card_content_card_slide_layout);
        cardSlidePanel = root.findViewById(R.id.fragment_card_content_card_panel_view);
        controViewBanner = root.findViewById(R.id.fragment_card_content_banner_view);
        turnLocBt = root.findViewById(R.id.fragment_card_content_turn_location_bt);
        nextRoundBt = root.findViewById(R.id.fragment_card_content_next_round_bt);
        nextRoundTv = root.findViewById(R.id.fragment_card_content_next_round_tv);
        matchLottieView = root.findViewById(R.id.fragment_card_content_match_lv);
        premiumBt = root.findViewById(R.id.fragment_card_content_premium_go_bt);
        avatarIv = root.findViewById(R.id.fragment_card_content_user_avatar_iv);
        // The adapter is created once and stored in cardAdapter as it is handed to the panel.
        // onEventMainThread later clears the cards through that same reference.
        cardSlidePanel.setAdapter(cardAdapter = getCardAdapter());
        vipIv = root.findViewById(R.id.fragment_card_content_user_type_iv);
        hiMsgIb = root.findViewById(R.id.fragment_card_content_hi_msg_ib);
        emptyBt = root.findViewById(R.id.fragment_card_content_empty_bt);
        likeIb = root.findViewById(R.id.fragment_card_content_like_ib);
        passIb = root.findViewById(R.id.fragment_card_content_pass_ib);
        TextView titleTv = root.findViewById(R.id.header_layout_content_tv);
        searchView = root.findViewById(R.id.header_layout_search_view);
        // The string resource is rendered through Html.fromHtml, so any HTML tags it contains show
        // up as styling on the button.
        emptyBt.setText(Html.fromHtml(UIHelper.getString(R.string.lab_empty_card_des)));
        initViewBanner(controViewBanner, findViewBannerInfos());
        titleTv.setText(R.string.app_name);
        // This must run after every view above is bound, because it calls setLoadingType, which
        // touches all the panels and both animations.
        requestLocationData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When there is no user info, the avatar and VIP badge keep whatever they last showed.
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        if (userInfo != null) {
            int sex = userInfo.getGender();
            boolean vip = AppUserManager.Instance().isVipFlag();
            int avatarResId = getUserGenderAvatarSvgCircleImg(sex);
            // Resource id 0 clears the badge image for users without the VIP flag.
            vipIv.setImageResource(vip ? R.mipmap.icon_vip_medium : 0);
            Transformation<Bitmap> circleCrop = new CircleCrop();
            Transformation<Bitmap> centerCrop = new CenterCrop();
            // The gender-specific placeholder shows while Glide loads the cropped image. The crop
            // transformations are passed in the order given.
            RequestOptions requestOptions = new RequestOptions().placeholder(avatarResId).transform(circleCrop, centerCrop);
            Glide.with(App.mContext).load(userInfo.getCropUrl(150)).apply(requestOptions).into(avatarIv);
        }
    }

    @Override
    protected void initListener() {
        // Ties the banner to this fragment's lifecycle, alongside the explicit start, stop and
        // destroy calls further down.
        controViewBanner.addBannerLifecycleObserver(this);
        nextRoundBt.setOnClickListener(new ClickListener());
        searchView.setOnClickListener(new ClickListener());
        premiumBt.setOnClickListener(new ClickListener());
        turnLocBt.setOnClickListener(new ClickListener());
        hiMsgIb.setOnClickListener(new ClickListener());
        emptyBt.setOnClickListener(new ClickListener());
        passIb.setOnClickListener(new ClickListener());
        likeIb.setOnClickListener(new ClickListener());
        cardSlidePanel.setCardSwitchListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Both the turn-location button and the empty-state button retry the whole
        // permission-and-load flow.
        if (v.getId() == R.id.fragment_card_content_turn_location_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_premium_go_bt) {
            UIHelper.startPlayActivity("Continue_now_upgrade_success", 2);
        } else if (v.getId() == R.id.fragment_card_content_hi_msg_ib) {
            sayHiMsgOperate();
        } else if (v.getId() == R.id.fragment_card_content_pass_ib) {
            // The pass button passes 0 and the like button passes 1, so the panel removes the top
            // card just as a swipe would.
            cardSlidePanel.vanishOnBtnClick(0);
        } else if (v.getId() == R.id.fragment_card_content_like_ib) {
            cardSlidePanel.vanishOnBtnClick(1);
        } else if (v.getId() == R.id.fragment_card_content_empty_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_next_round_bt) {
            BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
            // Asks the presenter for the signed-in user's details, passing true along with the
            // user id.
            mPresenter.findUserDetail(userInfo.getUserId(), true);
        } else if (v.getId() == R.id.header_layout_search_view) {
            // Opens the search screen by its ARouter route path instead of by class.
            ARouter.getInstance()
                    .build("/app/SearchActivity")
                    .navigation();
        }
    }

    @Override
    public void requestLocationData(Object... objects) {
        // Location must be switched on in the system before permissions are checked. Request code
        // 10031 is shared by the permission request, the settings launch and the cancel path.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                setLoadingType(MatchEnum.Loading);
                mPresenter.recommendCards();
            } else {
                setLoadingType(MatchEnum.MissingPermissions);
                requestPermission(10031);
            }
        } else {
            // The dialog is shown first, and the turn-location panel is then set up behind it, so
            // it is already in place if the user cancels.
            goToStartLocation();
            setLoadingType(MatchEnum.MissingPermissions);
        }
    }

    private void goToStartLocation() {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity);
        localBuilder.setMessage(R.string.location_open_gps_tips);
        localBuilder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager packageManager = App.mContext.getPackageManager();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Launching only when some activity resolves the settings action avoids an
                // ActivityNotFoundException on devices without that screen.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    startActivityForResult(intent, 10031);
                }
            }
        });

        localBuilder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog is reported as a denial under the same request code the
                // permission request uses.
                onRationaleDenied(10031);
            }
        });
        // No dialog is shown once the fragment has been detached from its activity.
        if (!isDetached())
            localBuilder.show();
    }

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    /**
     * Reloads when any of the posted types is All or Card. For example, an event carrying {some
     * other type, Card} sets the flag on its second element and stops looping. The cards are
     * cleared before the reload, so stale cards never mix with new ones.
     */
    public void onEventMainThread(@NonNull MainTabType... types) {
        boolean flag = false;
        for (MainTabType type : types) {
            if (type == MainTabType.All || type == MainTabType.Card) {
                flag = true;
                break;
            }
        }
        if (flag) {
            cardAdapter.onCardClear();
            requestLocationData();
        }
    }

    private List<String> findNextRounds() {
        List<String> mList = new ArrayList<>();
        mList.add(UIHelper.getString(R.string.lab_aways_try_say_hi));
        mList.add(UIHelper.getString(R.string.lab_last_dating_app));
        mList.add(UIHelper.getString(R.string.lab_getting_likes_by));
        return mList;
    }

    private List<ViewBannerInfo> findViewBannerInfos() {
        List<ViewBannerInfo> mList = new ArrayList<>();
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        mList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_eight_tag1), UIHelper.getString(R.string.lab_eight_tag2)));
        return mList;
    }

    private void initViewBanner(Banner<ViewBannerInfo, GeneralBannerAdapter> banner, List<ViewBannerInfo> mList) {
        GeneralBannerAdapter generalBannerAdapter = new GeneralBannerAdapter(mList);
        banner.setAdapter(generalBannerAdapter).setIndicator(new CircleIndicator(App.mContext));
    }

    /**
     * Every branch sets all six panels and makes exactly one of them visible. The match animation
     * plays only in Loading and the upgrade animation only in RequestCap. Failed and Empty share
     * the empty-button view.
     */
    public void setLoadingType(MatchEnum type) {
        if (type == MatchEnum.Loading) {
            matchLottieView.playAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.VISIBLE);
        } else if (type == MatchEnum.Failed || type == MatchEnum.Empty) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.VISIBLE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (type == MatchEnum.MissingPermissions) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (type == MatchEnum.RequestCap) {
            loveUpgradeView.playAnimation();
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            premiumView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (type == MatchEnum.Complete) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.VISIBLE);
        } else if (type == MatchEnum.NextRound) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.VISIBLE);
            List<String> mList = findNextRounds();
            // Picks one of the three prompts at random. nextInt(3) returns 0, 1 or 2, so every
            // index is valid.
            int index = new Random().nextInt(mList.size());
            nextRoundTv.setText(mList.get(index));
        }
    }

    /**
     * 卡片适配器
     */
    protected abstract MatchCardAdapter getCardAdapter();

    /**
     * 性别圆形头像
     */
    protected abstract int getUserGenderAvatarSvgCircleImg(int sex);

    /**
     * 发送打招呼消息
     */
    protected abstract void sayHiMsgOperate();

    @Override
    public void onStart() {
        super.onStart();
        // The banner runs only while the fragment is started.
        controViewBanner.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        controViewBanner.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner is released together with the view hierarchy, since initViews builds a new
        // one whenever the view is recreated.
        controViewBanner.destroy();
    }

    /**
     * The states that setLoadingType maps to panel visibility.
     */
    protected enum MatchEnum {
        Loading,
        NextRound,
        MissingPermissions,
        Failed,
        Empty,
        RequestCap,
        Complete
    }

}
