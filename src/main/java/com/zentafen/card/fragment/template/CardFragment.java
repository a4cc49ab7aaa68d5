/*
 * Shows a swipeable panel of recommended user cards and switches the screen among its loading,
 * empty, permission, upgrade, next-round and card states. initViews fills the panel with item
 * slots, attaches the subclass adapter and the sticker banner, then calls
 * requestLocationData(false). That call asks the presenter for cards only when location is on and
 * permission is granted. setLoadingType is the one place that decides which overlay is visible.
 * Tab events from the event bus either clear and reload the cards or hand a value to the subclass,
 * and the banner's start, stop and destroy follow the fragment lifecycle.
 */
package com.zentafen.card.fragment.template;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.card.R;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.presenter.CardPresenter;
import com.zentafen.card.view.template.CardPanelView;
import com.zentafen.library.adapter.GeneralBannerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.ViewBannerInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.service.MatchService;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class CardFragment extends BasePermissionMvpFragment<IBaseView, CardPresenter> implements IBaseView, CardPanelView.CardSwitchListener {

    protected ImageButton likeIb;
    private ImageView vipIv;
    protected ImageButton passIb;
    protected ImageButton hiMsgIb;
    private View searchView;
    protected CardPanelView cardPanelView;
    private ImageView avatarIv;
    private View premiumView;
    private LottieAnimationView loveUpgradeView;
    private View turnLocView;
    private View cardSlideView;
    private View matchLoadingView;
    private View nextRoundView;
    private View nextRoundBt;
    private View turnLocBt;
    /**
     * Assigned once in initViews from getCardAdapter(); onEventMainThread calls onCardClear() on
     * it, so it must not be reached before initViews has run.
     */
    protected CardAdapter cardAdapter = null;
    /**
     * Built when the fragment object is constructed, so App.mContext must already be set at that
     * point.
     */
    protected Intent intent = new Intent(App.mContext, MatchService.class);
    private LottieAnimationView matchLottieView;

    private TextView nextRoundTv;
    private View premiumBt;
    private Button emptyBt;
    private Banner<ViewBannerInfo,GeneralBannerAdapter> viewBanner;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_card_template, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so MainTabType events can reach
        // onEventMainThread anywhere between those two callbacks, including while the view is
        // being recreated.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View mRoot) {
        matchLoadingView = mRoot.findViewById(R.id.fragment_card_content_match_loading_view);
        loveUpgradeView = mRoot.findViewById(R.id.fragment_card_content_love_upgrade_view);
        premiumView = mRoot.findViewById(R.id.fragment_card_content_match_premium_layout);

        turnLocView = mRoot.findViewById(R.id.fragment_card_content_turn_location_layout);
        nextRoundView = mRoot.findViewById(R.id.fragment_card_content_next_round_layout);
        cardSlideView = mRoot.findViewById(R.id.fragment_card_content_card_slide_layout);
        cardPanelView = mRoot.findViewById(R.id.fragment_card_content_card_panel_view);
        // Adds the fixed set of card item slots to the panel's inner group before any adapter data
        // is bound.
        initCardItemView(cardPanelView.getViewGroup());
        viewBanner = mRoot.findViewById(R.id.fragment_card_content_banner_view);

        turnLocBt = mRoot.findViewById(R.id.fragment_card_content_turn_location_bt);
        nextRoundBt = mRoot.findViewById(R.id.fragment_card_content_next_round_bt);
        nextRoundTv = mRoot.findViewById(R.id.fragment_card_content_next_round_tv);
        matchLottieView = mRoot.findViewById(R.id.fragment_card_content_match_lv);

        premiumBt = mRoot.findViewById(R.id.fragment_card_content_premium_go_bt);

        avatarIv = mRoot.findViewById(R.id.fragment_card_content_user_avatar_iv);
        // Assigns the field and hands the same adapter to the panel in one step.
        cardPanelView.setAdapter(cardAdapter = getCardAdapter());
        vipIv = mRoot.findViewById(R.id.fragment_card_content_user_type_iv);

        hiMsgIb = mRoot.findViewById(R.id.fragment_card_content_hi_msg_ib);
        emptyBt = mRoot.findViewById(R.id.fragment_card_content_empty_bt);

        likeIb = mRoot.findViewById(R.id.fragment_card_content_like_ib);
        passIb = mRoot.findViewById(R.id.fragment_card_content_pass_ib);
        //定义搜索相关的headerView
        TextView textView = mRoot.findViewById(R.id.header_layout_content_tv);
        searchView = mRoot.findViewById(R.id.header_layout_search_view);

        // The string resource holds markup, which Html.fromHtml turns into styled text for the
        // retry button.
        emptyBt.setText(Html.fromHtml(UIHelper.getString(R.string.lab_empty_card_des)));
        initViewBanner(viewBanner,findViewBannerInfos());

        // The search header is hidden even though initListener still gives it a click handler.
        searchView.setVisibility(View.GONE);
        // Passing false means only the state is shown: no settings dialog and no permission
        // request on first display. The user gets those prompts from the retry or turn-location
        // buttons, which call without arguments.
        requestLocationData(false);
        textView.setText(R.string.app_name);
        initListener();
    }

    /**
     * Adds an empty placeholder View that carries only an id, such as the bottom line marker.
     */
    protected void addView(ViewGroup viewGroup, int id) {
        View view = new View(App.mContext);
        viewGroup.addView(view);
        view.setId(id);
    }

    /**
     * Inflating with a null parent drops the layout root's own layout_* attributes, so the child
     * gets the parent group's default layout params.
     */
    protected void addView(ViewGroup viewGroup, int id, int layoutId) {
        View view
            = LayoutInflater.from(App.mContext).inflate(layoutId, null);
        viewGroup.addView(view);
        view.setId(id);
    }

    /**
     * Slots created in a loop have no resource id, so this variant marks them with a string tag
     * instead.
     */
    protected void addView(ViewGroup viewGroup, String tag, int layoutId) {
        View view
            = LayoutInflater.from(App.mContext).inflate(layoutId, null);
        viewGroup.addView(view);
        view.setTag(tag);
    }

    /**
     * 动态填充Item
     */
    protected void initCardItemView(ViewGroup viewGroup) {
        addView(viewGroup, R.id.match_card_item_user_header_layout, R.layout.match_card_avatar_item);
        addView(viewGroup, R.id.match_card_item_contact_layout, R.layout.card_general_container_item);
        addView(viewGroup, R.id.match_card_item_general_container_layout, R.layout.card_general_container_item);
        addView(viewGroup, "match_card_item_image_1_layout", R.layout.card_general_container_item);

        addView(viewGroup, R.id.match_card_item_interests_layout, R.layout.card_general_container_item);
        for (int i = 0; i < 8; i++) {
            addView(viewGroup, "match_card_item_image_" + (i + 2) + "_layout", R.layout.card_general_container_item);
            if (i < 5) {
                addView(viewGroup, "match_card_item_question_" + i + "_layout", R.layout.card_general_container_item);
            }
        }
        addView(viewGroup, R.id.match_card_item_near_map_layout, R.layout.card_map_item);
        addView(viewGroup, R.id.match_card_item_bottom_line_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (null != baseUserInfo) {
            int gender = baseUserInfo.getGender();
            boolean vipFlag = AppUserManager.Instance().isVipFlag();
            int imgResourceID = getUserGenderAvatarSvgCircleImg(gender);
            // A resource id of 0 clears the badge image for users without VIP.
            vipIv.setImageResource(vipFlag ? R.mipmap.icon_vip_medium : 0);
            // Glide applies the transformations in array order, circle crop first and then center
            // crop; the gender placeholder shows until the image loads.
            Transformation[] transformations = new Transformation[]{new CircleCrop(), new CenterCrop()};
            RequestOptions options = new RequestOptions().placeholder(imgResourceID)
                    .transform(transformations);
            Glide.with(App.mContext).load(baseUserInfo.getCropUrl(150)).
                    apply(options).into(avatarIv);
        }
    }

    @Override
    protected void initListener(){
        nextRoundView.setOnClickListener(new NormalBaseFragment.ClickListener());
        nextRoundBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        searchView.setOnClickListener(new NormalBaseFragment.ClickListener());
        // Lets the banner follow this fragment's lifecycle in addition to the explicit
        // start/stop/destroy calls below.
        viewBanner.addBannerLifecycleObserver(this);
        premiumBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        turnLocBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        hiMsgIb.setOnClickListener(new NormalBaseFragment.ClickListener());
        emptyBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        passIb.setOnClickListener(clickListener);
        likeIb.setOnClickListener(clickListener);
        // Registers this fragment for panel callbacks; entryIsComplete is the one implemented
        // here.
        cardPanelView.setCardSwitchListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_card_content_turn_location_bt) {//请求位置权限
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_premium_go_bt) {//继续升级
            UIHelper.startPlayActivity("Continue_now_upgrade_success", 2);
        } else if (v.getId() == R.id.fragment_card_content_hi_msg_ib) {//对该用户发送hi
            sayHiMsgOperate();
        } else if (v.getId() == R.id.fragment_card_content_pass_ib) {//pass到下一个用户
            cardPanelView.nope();
        } else if (v.getId() == R.id.fragment_card_content_like_ib) {//对该用户点赞
            cardPanelView.like();
        } else if (v.getId() == R.id.fragment_card_content_empty_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_next_round_bt) {
            BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
            // Reloads the current user's details with the flag set to true; this relies on a
            // current user being present, since there is no null check here.
            mPresenter.findUserDetail(baseUserInfo.getUserId(),true);
        } else if (v.getId() ==R.id.header_layout_search_view) {
            // Opens the search screen by its router path rather than by class.
            ARouter.getInstance().build("/app/SearchActivity").navigation();
        }
    }

    @Override
    public void requestLocationData(Object... objects) {
        boolean isStartSettings = true;
        if (objects != null && objects.length != 0) {
            isStartSettings = Boolean.parseBoolean(objects[0].toString());
        }
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] perms = {permission.ACCESS_FINE_LOCATION,permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                // The loading state is set before the request so the spinner is visible while the
                // presenter works.
                setLoadingType(MatchEnum.Loading);
                mPresenter.recommendCards();
            } else {
                setLoadingType(MatchEnum.MissingPermissions);
                if (isStartSettings) {
                    // Request code 10031 is also used for the settings screen and the cancel path
                    // in goToStartLocation.
                    requestPermission(10031);
                }
            }
        } else {
            // When location services are off, the dialog is shown first and MissingPermissions is
            // set either way, so the turn-location prompt stays visible if the user cancels.
            if (isStartSettings) {
                goToStartLocation();
            }
            setLoadingType(MatchEnum.MissingPermissions);
        }
    }

    /**
     * Asks the user to turn on location services. Confirm opens the system location settings for a
     * result with code 10031, but only if some activity resolves that intent; cancel is reported
     * as a denied rationale with the same code.
     */
    private void goToStartLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.location_open_gps_tips);                         //设置内容
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PackageManager packageManager = App.mContext.getPackageManager();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (null != list && list.size() > 0) {
                    startActivityForResult(intent, 10031);
                }
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onRationaleDenied(10031);
            }
        });
        // The builder is always created, but the dialog is skipped once the fragment is detached
        // from its activity.
        if (isDetached()) return;
        builder.show();
    }

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    /**
     * A match on All or Card anywhere in the arguments is enough, but the value is always read
     * from type[0]. For example, (X, Card) passes the check and then uses X's value. A non-empty
     * value goes to specifyPassUser; an empty one clears the cards and reloads with prompts.
     */
    public void onEventMainThread(@NonNull MainTabType ... type) {
        boolean isFind = false;
        for (MainTabType value : type) {
            if (value == MainTabType.All || value == MainTabType.Card) {
                isFind = true;
                break;
            }
        }
        if (isFind) {
            MainTabType mainTabType = type[0];
            if (!StringUtils.isEmpty(mainTabType.getValue())) {
                specifyPassUser(mainTabType.getValue());
            } else {
                cardAdapter.onCardClear();
                requestLocationData();
            }
        }
    }

    /**
     * Three tip strings for the next-round screen; setLoadingType picks one at random each time.
     */
    private List<String> findNextRounds() {
        List<String> nextRoundList = new ArrayList<>();
        nextRoundList.add(UIHelper.getString(R.string.lab_aways_try_say_hi));
        nextRoundList.add(UIHelper.getString(R.string.lab_last_dating_app));
        nextRoundList.add(UIHelper.getString(R.string.lab_getting_likes_by));
        return nextRoundList;
    }

    /**
     * banner填充的贴纸数据
     */
    private List<ViewBannerInfo> findViewBannerInfos(){
        List<ViewBannerInfo> viewBannerList = new ArrayList<>();
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_one_tag1),UIHelper.getString(R.string.lab_one_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_two_tag1),UIHelper.getString(R.string.lab_two_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_three_tag1),UIHelper.getString(R.string.lab_three_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_four_tag1),UIHelper.getString(R.string.lab_four_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_five_tag1),UIHelper.getString(R.string.lab_five_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_sex_tag1),UIHelper.getString(R.string.lab_sex_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_seven_tag1),UIHelper.getString(R.string.lab_seven_tag2)));
        viewBannerList.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_eight_tag1),UIHelper.getString(R.string.lab_eight_tag2)));
        return viewBannerList;
    }

    /**
     * setAdapter returns the banner, which allows the indicator to be chained.
     */
    private void initViewBanner(Banner<ViewBannerInfo,GeneralBannerAdapter> viewBanner, List<ViewBannerInfo> data) {
        viewBanner.setAdapter(new GeneralBannerAdapter(data))
                .setIndicator(new CircleIndicator(App.mContext));
    }

    /**
     * Each of the seven MatchEnum values has a branch, and each branch leaves exactly one overlay
     * visible. Failed and Empty share the empty-state button. Only Loading plays the match
     * animation and only RequestCap plays the upgrade animation; every other state cancels both.
     * Every state except Complete resets the panel background to white.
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
            cardPanelView.setBackgroundColor(Color.WHITE);
        } else if (type == MatchEnum.Failed || type == MatchEnum.Empty) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.VISIBLE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        } else if (type == MatchEnum.MissingPermissions) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        } else if (type == MatchEnum.RequestCap) {
            loveUpgradeView.playAnimation();
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            premiumView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        } else if (type == MatchEnum.Complete) {
            // Complete replaces the white background with a random picture.
            setCardPanelBgDrawable();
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
            cardPanelView.setBackgroundColor(Color.WHITE);
            List<String> nextRounds = findNextRounds();
            // nextInt(3) returns 0, 1 or 2, so each call shows one of the three tips.
            int nextInt = new Random().nextInt(nextRounds.size());
            nextRoundTv.setText(nextRounds.get(nextInt));
        }
    }

    /**
     * Called by the panel through CardSwitchListener and picks a fresh random background each
     * time.
     */
    @Override public void entryIsComplete() {
        setCardPanelBgDrawable();
    }

    /**
     * 设置匹配界面的背景
     */
    private void setCardPanelBgDrawable(){
        // Below API 23 the panel gets the plain default color because getCardBgDrawable needs
        // LayerDrawable.setLayerGravity, which was added in that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LayerDrawable layerDrawable = getCardBgDrawable();
            cardPanelView.setBackground(layerDrawable);
        } else {
            cardPanelView.setBackgroundColor(ContextCompat.getColor(App.mContext,R.color.colorDefault));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private LayerDrawable getCardBgDrawable(){
        // nextInt(34)+1 gives 1 to 34, so the name resolves to one of svg_card_match_bg_1 to
        // svg_card_match_bg_34 by name.
        int randId = new Random().nextInt(34)+1;
        int resourceDrawableIDByName = Tools.getResourceDrawableIDByName("svg_card_match_bg_"+randId);
        Drawable drawable = ContextCompat.getDrawable(App.mContext, resourceDrawableIDByName);
        int color = ContextCompat.getColor(App.mContext, R.color.colorDefault);
        // Layer 0 fills the panel with the default color. Layer 1 is the picture, and CENTER
        // gravity keeps it at its intrinsic size in the middle instead of stretching it.
        Drawable[] drawables = new Drawable[]{new ColorDrawable(color), drawable};
        LayerDrawable layerDrawable   = new LayerDrawable(drawables);
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
        return layerDrawable;
    }

    /**
     * Called once, from initViews, to supply the adapter the panel and the tab events use.
     */
    protected abstract CardAdapter getCardAdapter();

    protected abstract void sayHiMsgOperate();

    /**
     * Returns the drawable resource used as the avatar placeholder for the given gender code.
     */
    protected abstract int getUserGenderAvatarSvgCircleImg(int gender);

    /**
     * Receives the non-empty value carried by a matching MainTabType event.
     */
    protected abstract void specifyPassUser(String type);

    /**
     * Keys contacts by their type; if two entries share a type, SparseArray.put keeps the later
     * one. A null list yields an empty array.
     */
    protected SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactInfos) {
        SparseArray<ProfileContactInfo> sparseArray = new SparseArray<>();
        if (contactInfos != null) {
            for (int i = 0, len = contactInfos.size(); i < len; i++) {
                ProfileContactInfo contactInfo=contactInfos.get(i);
                sparseArray.put(contactInfo.getType(), contactInfo);
            }
        }
        return sparseArray;
    }

    /**
     * <p>是否需要填写联系方式</p>
     */
    protected boolean isRequireFillInContacts(SparseArray<ProfileContactInfo> sparseArray) {
        AppConfigInfo appConfigInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        if (null != appConfigInfo && appConfigInfo.isContactFlag()) {
            if (sparseArray.size() == 0) {
                boolean booleanData = Tools.getBooleanData(Tools.getCacheKey("showFillInContacts"));
                return !booleanData;
            }
        }
        return false;
    }

    /**
     * Besides building the bundle, this stores "true" under the same cache key
     * isRequireFillInContacts reads, so building the bundle also records that the prompt was
     * shown.
     */
    protected Bundle getEditContactBundle(SparseArray<ProfileContactInfo> sparseArray) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPerfect", true);
        Tools.updateDataSp(Tools.getCacheKey("showFillInContacts"), "true");
        bundle.putSparseParcelableArray("sparseContactInfos", sparseArray);
        return bundle;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is started and stopped with the fragment's visibility, and destroyed with its
        // view in onDestroyView.
        viewBanner.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewBanner.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewBanner.destroy();
    }

    /**
     * Each value selects one screen state in setLoadingType.
     */
    public enum MatchEnum {
        Loading,
        NextRound,
        MissingPermissions,
        Failed,
        Empty,
        RequestCap,
        Complete;
    }
}
