/*
 * Shows the profile of the user cached in AppUserManager as a single header inside a refreshable
 * list, and lets the user open the editor for each part of that profile. initViews connects the
 * refresh view to this fragment, and loadData starts a load on it. onRefresh asks UserPresenter
 * for the user's detail, and findDataCallBack parses the JSON reply and hands it to
 * initUserInfoHeader. initUserInfoHeader fills in every section, using dictionary lookups from
 * AppDataManager to turn stored id lists into readable text, and attaches click handlers that
 * launch the edit screens. Event-bus handlers stay registered between onActivityCreated and
 * onDestroy; they refresh the list when the Me tab is signalled and update the coin and
 * free-minute counts when they change.
 */
package com.ixvarex.meetup.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.activity.SignActivity;
import com.zentafen.interact.entity.SignActivityInfo;
import com.zentafen.library.application.App;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.activity.EditContactActivity;
import com.zentafen.main.activity.MyPackageActivity;
import com.zentafen.main.activity.SettingActivity;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.activity.EditAboutActivity;
import com.ixvarex.meetup.activity.EditBasicActivity;
import com.ixvarex.meetup.activity.EditExtraActivity;
import com.ixvarex.meetup.activity.EditInterestsActivity;
import com.ixvarex.meetup.activity.EditPreferencesActivity;
import com.ixvarex.meetup.adapter.PlaceholderAdapter;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.entity.ExtraIntroduceInfo;
import com.ixvarex.meetup.entity.PreferenceInfo;
import com.ixvarex.meetup.entity.QuestionInfo;
import com.ixvarex.meetup.entity.UserDetailInfo;
import com.ixvarex.meetup.presenter.UserPresenter;
import com.ixvarex.meetup.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 我的Fragment
 */

public class MeFragment extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    /**
     * List that holds the profile header. This fragment is its LoadingListener, so refresh
     * requests from it arrive in onRefresh, and the header built in initUserInfoHeader is reused
     * from it on every refresh.
     */
    private GeneralRefreshView generalRefreshView;
    /**
     * Header buttons for settings and the user's own detail page; both use the inherited
     * clickListener and are handled in onDelayClick by view id.
     */
    private ImageButton settingView, visitingCardView;
    /**
     * Coin balance label. It is set from the cached balance in onResume and from UserCoinsMinutes
     * events; onDelayClick has a branch for its id that opens the coin purchase screen.
     */
    private TextView coinsTv;
    /**
     * Groups the whole view, the round operate button and the two texts of one "about" slot, so
     * the three slots in the header can be filled in one loop by initAboutView.
     */
    static class AboutViewInfo {
        private View aboutView;
        private Button operateBt;
        private TextView titleTv, valueTv;

        /**
         * Only stores the references; every field must be non-null because initAboutView and the
         * click handlers use them without checks.
         */
        public AboutViewInfo(View aboutView, Button operateBt, TextView titleTv, TextView valueTv) {
            this.aboutView = aboutView;
            this.operateBt = operateBt;
            this.titleTv = titleTv;
            this.valueTv = valueTv;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers before the base class runs its own setup, so the onEventMainThread handlers
        // are subscribed until onDestroy removes them.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onActivityCreated; without it the bus would keep
        // delivering events to a fragment whose views are gone.
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        // All header widgets must be looked up before initListener runs at the end, because it
        // uses these fields directly.
        visitingCardView = rootView.findViewById(R.id.header_layout_visiting_card_view);
        generalRefreshView = rootView.findViewById(R.id.general_refresh_content_view);
        // Built with the application context rather than the activity, so the adapter does not
        // hold on to the hosting activity.
        PlaceholderAdapter adapter = new PlaceholderAdapter(App.mContext);
        settingView = rootView.findViewById(R.id.header_layout_setting_view);
        TextView contentTv = rootView.findViewById(R.id.header_layout_content_tv);
        coinsTv = rootView.findViewById(R.id.header_layout_coins_view);

        contentTv.setText(R.string.tab_me);
        generalRefreshView.setBaseAdapter(adapter);
        // Setting this fragment as the listener is what routes pull-to-refresh and loadData into
        // onRefresh and onLoadMore.
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        initListener();
    }

    @Override
    public void onResume() {
        // Shows the last cached balance each time the page comes back; if nothing is cached yet
        // the label keeps its previous text.
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        if (coinsMinutes != null) {
            coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));
        }
        super.onResume();
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void loadData() {
        // Only starts a load on the refresh view; the actual request is made from onRefresh.
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {
        // The coin label uses a different listener from the other two buttons, but onDelayClick
        // still holds the branch for its id.
        coinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
        settingView.setOnClickListener(clickListener);
        visitingCardView.setOnClickListener(clickListener);
    }

    /**
     * Dispatches header clicks by view id. The visiting-card branch needs a cached user, because
     * it reads nickname and user id without a null check.
     */
    @Override
    protected void onDelayClick(View v) {
        int id = v.getId();
        if (id == R.id.header_layout_visiting_card_view) {
            BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
            Uri pageUri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("nickName", userInfo.getNickName())
                    .appendQueryParameter("userId", userInfo.getUserId()).build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, pageUri));
        } else if (id == R.id.header_layout_setting_view) {
            Intent intent = new Intent(App.mContext, SettingActivity.class);
            // The cast assumes the cached user object is a BasicInfo; any other type throws here.
            BasicInfo info = (BasicInfo) AppUserManager.Instance().getBaseUserInfo();
            // Only users whose identity type is not 1 get isInputPass=false. For type 1 the extra
            // is left out and SettingActivity uses whatever default it reads.
            if (info.getIdentityType() != 1) {
                intent.putExtra("isInputPass", false);
            }

            super.startActivity(intent);
        } else if (v.getId() == R.id.header_layout_coins_view) {
            // Reached for the coin label.
            UIHelper.startBuyCoinsActivity();
        }
    }

    @Override
    public void onRefresh(int pageNum, int pageSize) {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        mPresenter.findUserDetail(baseUserInfo.getUserId(), false);
    }

    /**
     * Nothing is loaded for later pages; all content comes from the refresh.
     */
    @Override
    public void onLoadMore(int pageNum, int pageSize) {

    }

    /**
     * Refreshes only when the event includes MainTabType.All or MainTabType.Me; the loop stops at
     * the first match. For example, [Home, Me] scrolls back and refreshes, while [Home] or an
     * empty array does nothing.
     */
    public void onEventMainThread(@NonNull MainTabType... eventTypes) {
        boolean isOperate = false;
        for (MainTabType type : eventTypes) {
            if (type == MainTabType.All || type == MainTabType.Me) {
                isOperate = true;
                break;
            }
        }
        if (isOperate) {
            generalRefreshView.scrollToPositionRefresh();
        }
    }

    /**
     * Updates the coin label at once. The free-minutes label is inside the profile header, which
     * does not exist until the first detail reply, so it is looked up and null-checked on each
     * event.
     */
    public void onEventMainThread(@NonNull UserCoinsMinutes coinsMinutes) {
        coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));

        View rootView = super.getView();
        TextView mFreeMinutesTv = rootView != null ? rootView.findViewById(R.id.me_header_item_free_minutes_tv) : null;
        if (mFreeMinutesTv != null) {
            mFreeMinutesTv.setText(String.valueOf(coinsMinutes.getMinutes()));
        }
    }

    @Override
    public void findDataCallBack(Result result, Object tab) {
        if ("findSignActivityInfo".equals(result.getTag())) {
            // Success means both the success flag and code 200; either one failing goes to the
            // error toast.
            if (result.isSuccess() && result.getCode() == 200) {
                SignActivityInfo signActivityInfo = new Gson().fromJson(result.getData(), SignActivityInfo.class);
                // The parsed info decides the outcome: when enabled, its day list is passed to
                // SignActivity; otherwise the "not started" toast is shown.
                if (signActivityInfo.isEnable()) {
                    Intent intent = new Intent(App.mContext, SignActivity.class);
                    intent.putParcelableArrayListExtra("dayInfoList", signActivityInfo.getDayInfoList());
                    super.startActivity(intent);
                } else {
                    UIHelper.showToast(R.string.lab_activity_not_started);
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            // Called before the success check so that a failed request still stops the refresh
            // indicator.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                if ("findUserDetail".equals(result.getTag())) {
                    Type type = new TypeToken<UserDetailInfo>() {
                    }.getType();
                    UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), type);
                    initUserInfoHeader(userDetailInfo);
                }
            }
        }
    }

    /**
     * Rebuilds the whole header from one detail reply. It syncs the cached user, gets the header
     * view, finds its widgets, fills each section and attaches click handlers. Each listener
     * captures objects from this reply, so every refresh replaces the handlers with ones that
     * carry the latest data.
     */
    private void initUserInfoHeader(UserDetailInfo userDetailInfo) {
        AppUserInfo userInfo = userDetailInfo.getBaseInfo();
        PreferenceInfo preferenceInfo = userInfo.getPreference();
        ArrayList<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        ExtraDetailInfo extraDetailInfo = userDetailInfo.getExtraDetailInfo();
        // findQuestionInfos always returns four entries in a fixed order. Keeping only the
        // answered ones preserves that order, so the first three answered questions fill the three
        // about slots.
        ArrayList<QuestionInfo> questionInfos = findQuestionInfos(userDetailInfo.getExtraIntroduceInfo());
        ArrayList<ProfileContactInfo> contactDetailList = userDetailInfo.getContactDetailList();
        List<QuestionInfo> answeredQuestionInfos = filterQuestionInfos(questionInfos, false);
        SparseArray<ProfileContactInfo> contactInfos = getContactInfos(contactDetailList);
        // Copies avatar, VIP flag, face flag and preference from the fresh reply into the cached
        // user, so other screens reading AppUserManager see the new values. The cast assumes the
        // cached object is an AppUserInfo.
        BasicInfo baseUserInfo = (BasicInfo) AppUserManager.Instance().getBaseUserInfo();
        if (baseUserInfo != null) {
            AppUserInfo info = (AppUserInfo) baseUserInfo;
            info.setAvatar(userInfo.getAvatar());
            info.setVipFlag(userInfo.isVipFlag());
            info.setFaceFlag(userInfo.getFaceFlag());
            info.setPreference(userInfo.getPreference());
            AppUserManager.Instance().setUserInfo(info);
        }
        View headerView;
        // The header is inflated and added only on the first reply; later refreshes reuse header
        // 0, so repeated refreshes do not stack extra headers.
        if (generalRefreshView.getAppRecyclerView().getHeadersCount() == 0) {
            headerView = LayoutInflater.from(App.mContext).inflate(R.layout.me_header_item,
                    generalRefreshView.getAppRecyclerView(), false);
            generalRefreshView.getAppRecyclerView().addHeaderView(headerView);
        } else {
            headerView = generalRefreshView.getAppRecyclerView().getHeaderViews().get(0);
        }
        View mUpgradeBt = headerView.findViewById(R.id.me_header_item_upgrade_bt), mAlbumsView = headerView.findViewById(R.id.me_header_item_albums_view),
                mPackageIb = headerView.findViewById(R.id.me_header_item_package_ib), mUpgradeView = headerView.findViewById(R.id.me_header_item_upgrade_view),
                mVipBecomeIb = headerView.findViewById(R.id.me_header_item_vip_become_ib), mVipBecomeLayout = headerView.findViewById(R.id.me_header_item_vip_become_layout),
                mExtraEditView = headerView.findViewById(R.id.me_header_item_extra_edit_view), mEditAvatarIb = headerView.findViewById(R.id.me_header_item_edit_avatar_ib),
                mBasicEditView = headerView.findViewById(R.id.me_header_item_basic_edit_view),
                mFreeMinutesLayout = headerView.findViewById(R.id.me_header_item_free_minutes_layout), mInterestsEditView = headerView.findViewById(R.id.me_header_item_interests_edit_view),
                mPreferenceEditView = headerView.findViewById(R.id.me_header_item_preference_edit_view),
                mInterestsScrollView = headerView.findViewById(R.id.me_header_item_interests_scroll_view), aboutOneView = headerView.findViewById(R.id.me_header_item_about_one_view),
                aboutTwoView = headerView.findViewById(R.id.me_header_item_about_two_view), aboutThreeView = headerView.findViewById(R.id.me_header_item_about_three_view),
                mContactEditView = headerView.findViewById(R.id.me_header_item_contact_edit_view),
                mContactContentLayout = headerView.findViewById(R.id.me_header_item_contact_content_layout);
        TextView mNickNameTv = headerView.findViewById(R.id.me_header_item_nick_name_tv),
                mAgeAddressTv = headerView.findViewById(R.id.me_header_item_age_address_tv),
                mExtraType1Tv = headerView.findViewById(R.id.me_header_item_extra_type1_tv),
                mExtraType2Tv = headerView.findViewById(R.id.me_header_item_extra_type2_tv),
                mExtraType3Tv = headerView.findViewById(R.id.me_header_item_extra_type3_tv),
                mExtraType4Tv = headerView.findViewById(R.id.me_header_item_extra_type4_tv),
                mPreferenceTv = headerView.findViewById(R.id.me_header_item_preference_tv),
                mPhotosCountTv = headerView.findViewById(R.id.me_header_item_photos_count_tv),
                mFreeMinutesTv = headerView.findViewById(R.id.me_header_item_free_minutes_tv),
                mInterestsHintTv = headerView.findViewById(R.id.me_header_item_interests_hint_tv),
                aboutOneTitleTv = headerView.findViewById(R.id.me_header_item_about_one_title_tv),
                aboutTwoTitleTv = headerView.findViewById(R.id.me_header_item_about_two_title_tv),
                aboutOneValueTv = headerView.findViewById(R.id.me_header_item_about_one_value_tv),
                aboutTwoValueTv = headerView.findViewById(R.id.me_header_item_about_two_value_tv),
                aboutThreeTitleTv = headerView.findViewById(R.id.me_header_item_about_three_title_tv),
                aboutThreeValueTv = headerView.findViewById(R.id.me_header_item_about_three_value_tv);
        ImageView mUserTypeIv = headerView.findViewById(R.id.me_header_item_user_type_iv),
                mUserAvatarIv = headerView.findViewById(R.id.me_header_item_user_avatar_iv),
                mContactLineIv = headerView.findViewById(R.id.me_header_item_contact_line_iv),
                mContactWhatsappIv = headerView.findViewById(R.id.me_header_item_contact_whatsapp_iv),
                mContactFacebookIv = headerView.findViewById(R.id.me_header_item_contact_facebook_iv),
                mContactInstagramIv = headerView.findViewById(R.id.me_header_item_contact_instagram_iv);
        Button aboutOneOperateBt = headerView.findViewById(R.id.me_header_item_about_one_operate_bt),
                aboutTwoOperateBt = headerView.findViewById(R.id.me_header_item_about_two_operate_bt),
                aboutThreeOperateBt = headerView.findViewById(R.id.me_header_item_about_three_operate_bt);
        BadgeView mVipBecomeBadgeView = headerView.findViewById(R.id.fragment_me_vip_become_badge_view);
        LabelsView mInterestsLabelsView = headerView.findViewById(R.id.me_header_item_interests_labels_view);
        // These flags only ever switch sections to VISIBLE here. When the config is missing or a
        // flag is off, the layout's own initial visibility decides what shows.
        AppConfigInfo configurationInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        if (configurationInfo != null && configurationInfo.isSignSwitchFlag()) {
            mVipBecomeLayout.setVisibility(View.VISIBLE);
        }

        if (configurationInfo != null && configurationInfo.isSignSwitchFlag()) {
            mFreeMinutesLayout.setVisibility(View.VISIBLE);
        }

        if (configurationInfo != null && configurationInfo.isContactFlag()) {
            mContactContentLayout.setVisibility(View.VISIBLE);
        }

        // The four contact icons and the edit view all open the same editor with the whole contact
        // map, keyed by contact type.
        contactOnClick(mContactLineIv, contactInfos);

        contactOnClick(mContactWhatsappIv, contactInfos);

        contactOnClick(mContactFacebookIv, contactInfos);

        contactOnClick(mContactInstagramIv, contactInfos);

        contactOnClick(mContactEditView, contactInfos);

        mNickNameTv.setText(userInfo.getNickName());
        // Gender is resolved against the gender dictionary; the same id array selects the default
        // avatar below.
        int[] dataIds = new int[] {PMDataID.SDItemDictionaryTypeGENDER.getId()};
        String gender = Tools.getGenderName(userInfo.getGender(), dataIds);
        // Resource 0 clears the icon for non-VIP users, and the upgrade prompt is shown only to
        // them.
        mUserTypeIv.setImageResource(userInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0);
        mUpgradeView.setVisibility(userInfo.isVipFlag() ? View.GONE : View.VISIBLE);
        int defaultUserImg = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), dataIds);
        setInterestView(extraDetailInfo.getInterest(), mInterestsHintTv, mInterestsLabelsView, mInterestsScrollView);
        // The gender-based avatar is shown while loading. Glide applies the transforms in the
        // order given: CircleCrop, then CenterCrop.
        RequestOptions requestOptions = new RequestOptions().placeholder(defaultUserImg).transform(new CircleCrop(), new CenterCrop());
        String countryStr = UIHelper.getLocationSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        mPhotosCountTv.setText(UIHelper.getString(R.string.public_photos, userDetailInfo.getAlbumInfos().size()));
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        Glide.with(App.mContext).load(userInfo.getCropUrl(150)).apply(requestOptions).into(mUserAvatarIv);
        // Produces text such as "28, <gender> · <location>"; when the user's state is not 0, " ·
        // ID:" and the card id are added at the end.
        mAgeAddressTv.setText(age + ", " + gender + " · " + countryStr);
        if (userInfo.getState() != 0)
            mAgeAddressTv.append(" · ID:" + userInfo.getCardId());

        // The loop pairs slot i with the i-th answered question, or null when there are fewer
        // answers. For example, with two answers, slots 0 and 1 show them and slot 2 shows the "+"
        // prompt.
        List<AboutViewInfo> aboutViewInfos = new ArrayList<>();
        aboutViewInfos.add(new AboutViewInfo(aboutOneView, aboutOneOperateBt, aboutOneTitleTv, aboutOneValueTv));
        aboutViewInfos.add(new AboutViewInfo(aboutTwoView, aboutTwoOperateBt, aboutTwoTitleTv, aboutTwoValueTv));
        aboutViewInfos.add(new AboutViewInfo(aboutThreeView, aboutThreeOperateBt, aboutThreeTitleTv, aboutThreeValueTv));
        for (int i = 0; i < aboutViewInfos.size(); i++) {
            QuestionInfo questionInfo = null;
            if (answeredQuestionInfos.size() > i)
                questionInfo = answeredQuestionInfos.get(i);
            AboutViewInfo aboutViewInfo = aboutViewInfos.get(i);
            initAboutView(aboutViewInfo, questionInfo);
            // Reads the slot's tag when clicked, not when the listener is attached. initAboutView
            // sets it to the question or to null, so an empty slot opens the editor with no
            // selected question but with all four questions.
            aboutViewInfo.aboutView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(App.mContext, EditAboutActivity.class);
                    intent.putParcelableArrayListExtra("questionInfos", questionInfos);
                    intent.putExtra("questionInfo", (QuestionInfo) v.getTag());
                    startActivity(intent);
                }
            });

            // Forwards to the slot's own click, so the button and the slot share one handler and
            // one tag.
            aboutViewInfo.operateBt.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    aboutViewInfo.aboutView.performClick();
                }
            });
        }

        // One list is reused for each section: it is filled, rendered by getExtraType and cleared.
        // This works because getExtraType reads the list completely before returning.
        List<UserProInfo> userProInfos = new ArrayList<>();
        userProInfos.add(new UserProInfo(R.string.lab_living_with, PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(), extraDetailInfo.getLivingWith()));
        userProInfos.add(new UserProInfo(R.string.lab_been_positive_for, PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId(), extraDetailInfo.getPositiveFor()));
        // isShowKey is false for the four detail sections, so values get only the id-based suffix
        // from descAppendStr(String, int).
        mExtraType1Tv.setText(Html.fromHtml(getExtraType(userProInfos, false)));
        userProInfos.clear();
        userProInfos.add(new UserProInfo(R.string.lab_height, PMDataID.SDItemDictionaryTypeHEIGHT.getId(), extraDetailInfo.getHeight()));
        userProInfos.add(new UserProInfo(R.string.lab_body_type, PMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), extraDetailInfo.getBodyType()));
        userProInfos.add(new UserProInfo(R.string.lab_eye_color, PMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), extraDetailInfo.getEyeColor()));
        userProInfos.add(new UserProInfo(R.string.lab_hair_color, PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), extraDetailInfo.getHairColor()));
        userProInfos.add(new UserProInfo(R.string.lab_personality, PMDataID.SDItemDictionaryTypePERSONALITY.getId(), extraDetailInfo.getPersonality()));
        mExtraType2Tv.setText(Html.fromHtml(getExtraType(userProInfos, false)));
        userProInfos.clear();
        userProInfos.add(new UserProInfo(R.string.lab_languages, PMDataID.SDItemDictionaryTypeLANGUAGE.getId(), extraDetailInfo.getLanguages()));
        userProInfos.add(new UserProInfo(R.string.lab_ethnicity, PMDataID.SDItemDictionaryTypeETHNICITY.getId(), extraDetailInfo.getEthnicity()));
        userProInfos.add(new UserProInfo(R.string.lab_religion, PMDataID.SDItemDictionaryTypeRELIGION.getId(), extraDetailInfo.getReligion()));
        userProInfos.add(new UserProInfo(R.string.lab_education, PMDataID.SDItemDictionaryTypeEDUCATION.getId(), extraDetailInfo.getEducation()));
        userProInfos.add(new UserProInfo(R.string.lab_political_beliefs, PMDataID.SDItemDictionaryTypePOLITICAL.getId(), extraDetailInfo.getPoliticalBeliefs()));
        mExtraType3Tv.setText(Html.fromHtml(getExtraType(userProInfos, false)));
        userProInfos.clear();
        userProInfos.add(new UserProInfo(R.string.lab_occupation, PMDataID.SDItemDictionaryTypeOCCUPATION.getId(), extraDetailInfo.getOccupation()));
        userProInfos.add(new UserProInfo(R.string.lab_annual_income, PMDataID.SDItemDictionaryTypeINCOME.getId(), extraDetailInfo.getAnnualIncome()));
        userProInfos.add(new UserProInfo(R.string.lab_drinking, PMDataID.SDItemDictionaryTypeDRINKING.getId(), extraDetailInfo.getDrinking()));
        userProInfos.add(new UserProInfo(R.string.lab_smoking, PMDataID.SDItemDictionaryTypeSMOKING.getId(), extraDetailInfo.getSmoking()));
        userProInfos.add(new UserProInfo(R.string.lab_music, PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), extraDetailInfo.getMusic()));
        userProInfos.add(new UserProInfo(R.string.lab_have_children, PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), extraDetailInfo.getHaveChildren()));
        userProInfos.add(new UserProInfo(R.string.lab_want_children, PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId(), extraDetailInfo.getWantChildren()));
        userProInfos.add(new UserProInfo(R.string.lab_have_pets, PMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), extraDetailInfo.getHavePets()));
        mExtraType4Tv.setText(Html.fromHtml(getExtraType(userProInfos, false)));
        userProInfos.clear();
        // The preference section uses isShowKey true, so the "Show me" and "Allow contact" rows
        // get their titles in front. Both of those rows look up the gender dictionary.
        userProInfos.add(new UserProInfo(R.string.lab_age_range, PMDataID.SDItemDictionaryTypeAGE.getId(), preferenceInfo.getAgeRange()));
        userProInfos.add(new UserProInfo(R.string.lab_show_me, PMDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getGender()));
        userProInfos.add(new UserProInfo(R.string.lab_allow_contact, PMDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getContactsGender()));
        userProInfos.add(new UserProInfo(R.string.lab_living_with, PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(), preferenceInfo.getLivingWith()));
        userProInfos.add(new UserProInfo(R.string.lab_height, PMDataID.SDItemDictionaryTypeHEIGHT.getId(), preferenceInfo.getHeight()));
        userProInfos.add(new UserProInfo(R.string.lab_religion, PMDataID.SDItemDictionaryTypeRELIGION.getId(), preferenceInfo.getReligion()));
        userProInfos.add(new UserProInfo(R.string.lab_ethnicity, PMDataID.SDItemDictionaryTypeETHNICITY.getId(), preferenceInfo.getEthnicity()));
        userProInfos.add(new UserProInfo(R.string.lab_smoking, PMDataID.SDItemDictionaryTypeSMOKING.getId(), preferenceInfo.getSmoking()));
        mPreferenceTv.setText(Html.fromHtml(getExtraType(userProInfos, true)));

        mPackageIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, MyPackageActivity.class);
                startActivity(intent);
            }
        });

        // The albums view and the avatar edit button open the same route with the album list from
        // this reply.
        mAlbumsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("albumInfos", albumInfos);
                ARouter.getInstance().build("/app/EditAlbumsActivity").with(bundle).navigation();
            }
        });

        mUpgradeBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Checks the manager's current VIP flag at click time, so a user who upgraded
                // after this header was built is not sent to the upgrade flow again.
                if (!AppUserManager.Instance().isVipFlag()) {
                    UIHelper.startPlayActivity("Me_upgrade_success", 0);
                }
            }
        });

        mBasicEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditBasicActivity.class);
                // Passes the user, extra detail and preference objects from this reply, so each
                // editor starts from the data shown on screen.
                intent.putExtra("userInfo", userInfo);
                startActivity(intent);
            }
        });

        mExtraEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditExtraActivity.class);
                intent.putExtra("extraDetailInfo", extraDetailInfo);
                startActivity(intent);
            }
        });

        mPreferenceEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditPreferencesActivity.class);
                intent.putExtra("preferenceInfo", preferenceInfo);
                startActivity(intent);
            }
        });

        mEditAvatarIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("albumInfos", albumInfos);
                ARouter.getInstance().build("/app/EditAlbumsActivity").with(bundle).navigation();
            }
        });

        mInterestsEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditInterestsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("extraDetailInfo", extraDetailInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // A badge is built only when the header has none. It gets the same id used in the lookup
        // above, so a later refresh can find it instead of making another.
        if (mVipBecomeBadgeView == null) {
            mVipBecomeBadgeView = new BadgeView(App.mContext);
            mVipBecomeBadgeView.setId(R.id.fragment_me_vip_become_badge_view);
            mVipBecomeBadgeView.setBadgeGravity(Gravity.TOP | Gravity.LEFT);
            mVipBecomeBadgeView.setTargetView(mVipBecomeIb);
            mVipBecomeBadgeView.setShowNum(true);
        }
        // The badge shows "1" until the button is tapped on the current day. The stored value is
        // the date string from getNowDate, and it is compared with today's string.
        final String vipBeComeClickCache = Tools.getCacheKey("vipBeComeClickTime");
        String dataParam = Tools.getDataParam(vipBeComeClickCache);
        final String nowDate = getNowDate();
        mVipBecomeBadgeView.setTextValue(nowDate.equals(dataParam) ? "0" : "1");
        final BadgeView finalVipBeComeBadgeView = mVipBecomeBadgeView;
        mVipBecomeIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clears the badge, records today so later refreshes keep it at "0", and asks for
                // the sign-activity info; the answer arrives in findDataCallBack under the
                // findSignActivityInfo tag. It then posts a Me-tab notification with count 0.
                finalVipBeComeBadgeView.setTextValue("0");
                Tools.updateDataSp(vipBeComeClickCache, nowDate);
                mPresenter.findSignActivityInfo(true);
                EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Me, 0));
            }
        });

        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // Falls back to 0 when no balance is cached; UserCoinsMinutes events update this label
        // later.
        mFreeMinutesTv.setText(String.valueOf(coinsMinutes != null ? coinsMinutes.getMinutes() : 0));
    }

    /**
     * Attaches a handler that opens EditContactActivity with the contact map, which is captured
     * when the handler is attached.
     */
    private void contactOnClick(View editView, final SparseArray<ProfileContactInfo> sparseContactInfos) {
        editView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSparseParcelableArray("sparseContactInfos", sparseContactInfos);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns a transparent tint when the contact type has a non-empty value, and the translucent
     * color99000000 tint when it is missing or empty.
     */
    private ColorStateList getColorTint(SparseArray<ProfileContactInfo> contactInfos, ContactDataID dataID) {
        ProfileContactInfo contactInfo = contactInfos.get(dataID.getId());
        boolean isValue = contactInfo != null && !StringUtils.isEmpty(contactInfo.getValue());
        int color = ContextCompat.getColor(App.mContext, isValue ? android.R.color.transparent : R.color.color99000000);
        return ColorStateList.valueOf(color);
    }

    /**
     * Keys contacts by their type. If two contacts share a type, the later one wins; a null list
     * gives an empty map.
     */
    private SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactInfos) {
        SparseArray<ProfileContactInfo> sparseArray = new SparseArray<>();
        if (contactInfos != null) {
            for (ProfileContactInfo info : contactInfos) {
                sparseArray.put(info.getType(), info);
            }
        }
        return sparseArray;
    }

    /**
     * An answered question gets dark text, a white button showing "×" and the question as its tag.
     * Without one, the slot shows the prompt hint, a theme button showing "+", an empty value and
     * a null tag, which the slot's click handler passes on to the editor.
     */
    private void initAboutView(AboutViewInfo aboutViewInfo, QuestionInfo questionInfo) {
        if (questionInfo != null) {
            aboutViewInfo.operateBt.setBackgroundResource(R.drawable.android_white_ripple_circle_style);
            aboutViewInfo.titleTv.setTextColor(UIHelper.getColor(R.color.color333333));
            aboutViewInfo.valueTv.setTextColor(UIHelper.getColor(R.color.color666666));
            aboutViewInfo.titleTv.setText(questionInfo.getContent());
            aboutViewInfo.valueTv.setText(questionInfo.getAnswer());
            aboutViewInfo.operateBt.setTextColor(Color.BLACK);
            aboutViewInfo.aboutView.setTag(questionInfo);
            aboutViewInfo.operateBt.setText("×");
        } else {
            aboutViewInfo.operateBt.setBackgroundResource(R.drawable.android_theme_ripple_circle_style);
            aboutViewInfo.titleTv.setTextColor(UIHelper.getColor(R.color.color777888));
            aboutViewInfo.valueTv.setTextColor(UIHelper.getColor(R.color.color999999));
            aboutViewInfo.operateBt.setTextColor(Color.WHITE);
            aboutViewInfo.titleTv.setText(R.string.lab_select_prompt_hint);
            aboutViewInfo.aboutView.setTag(null);
            aboutViewInfo.operateBt.setText("+");
            aboutViewInfo.valueTv.setText(null);
        }
    }

    /**
     * Always builds the four questions in the order about me, headline, first date idea, about my
     * match, each with its title, its hint and the stored answer. A null info gives four
     * unanswered entries.
     */
    private ArrayList<QuestionInfo> findQuestionInfos(ExtraIntroduceInfo info) {
        ArrayList<QuestionInfo> questionInfos = new ArrayList<>();
        String aboutMe = info == null ? null : info.getAboutMe();
        String headLine = info == null ? null : info.getHeadLine();
        String aboutMyMatch = info == null ? null : info.getAboutMyMatch();
        String myFirstDateIdea = info == null ? null : info.getMyFirstDateIdea();
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_about_me),
                UIHelper.getString(R.string.lab_about_me_hint), aboutMe));
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_headline),
                UIHelper.getString(R.string.lab_headline_hint), headLine));
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_my_first_date_idea),
                UIHelper.getString(R.string.lab_my_first_date_idea_hint), myFirstDateIdea));
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_about_my_match),
                UIHelper.getString(R.string.lab_about_my_match_hint), aboutMyMatch));
        return questionInfos;
    }

    /**
     * With isFiltrateHint true it keeps the unanswered questions; with false it keeps the answered
     * ones. Input order is kept, and a null list gives an empty result.
     */
    private ArrayList<QuestionInfo> filterQuestionInfos(List<QuestionInfo> questionInfos, boolean isFiltrateHint) {
        ArrayList<QuestionInfo> infos = new ArrayList<>();
        if (questionInfos != null) {
            for (QuestionInfo questionInfo : questionInfos) {
                if (isFiltrateHint && StringUtils.isEmpty(questionInfo.getAnswer())) {
                    infos.add(questionInfo);
                } else if (!isFiltrateHint && !StringUtils.isEmpty(questionInfo.getAnswer())) {
                    infos.add(questionInfo);
                }
            }
        }
        return infos;
    }

    /**
     * Shows the labels and their scroll container only when an interest string is present;
     * otherwise only the hint is shown.
     */
    private void setInterestView(String interest, TextView mInterestsHintTv, LabelsView mInterestsLabelsView, View mInterestsScrollView) {
        if (!StringUtils.isEmpty(interest)) {
            mInterestsHintTv.setVisibility(View.GONE);
            mInterestsLabelsView.setVisibility(View.VISIBLE);
            mInterestsScrollView.setVisibility(View.VISIBLE);
            mInterestsLabelsView.setLabels(findMutableArray(new int[] {PMDataID.SDItemDictionaryTypeINTEREST.getId()}, interest), new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    // Styles each label as it is created, so all interest labels are bold italic.
                    label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    return data.getKey();
                }
            });
        } else {
            mInterestsHintTv.setVisibility(View.VISIBLE);
            mInterestsLabelsView.setVisibility(View.GONE);
            mInterestsScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * The dictionary value is JSON holding a list of string lists: index 0 is the label, index 1
     * the id, and an optional index 2 extra text. An entry is kept when its id appears in the
     * comma-separated interest string. Results follow dictionary order, not interest order: with
     * entries [["Music","1"],["Travel","2"]] and interest "2,1", the result is Music, Travel.
     */
    private List<MutableArray> findMutableArray(int[] dataIds, String interest) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataIds);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> lists = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        List<String> keyValues;
        String id, key, dictionary;
        for (int i = 0; i < lists.size(); i++) {
            keyValues = lists.get(i);
            id = keyValues.get(1);
            key = keyValues.get(0);
            dictionary = keyValues.size() > 2 ? keyValues.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            if (!StringUtils.isEmpty(interest)) {
                String[] interests = interest.split(",");
                for (String in : interests) {
                    // An id repeated in the interest string, such as "1,1", adds the same entry
                    // twice.
                    if (id.equals(in)) {
                        mutableArrays.add(mutableArray);
                    }
                }
            }
        }
        return mutableArrays;
    }

    /**
     * Builds year, month and day with two-digit zero padding. Month 3 and day 7 give the year
     * followed by "0307"; month 11 and day 25 give the year followed by "1125". Calendar.MONTH
     * counts from 0, which is why 1 is added.
     */
    private String getNowDate() {
        Calendar cal = Calendar.getInstance();
        StringBuffer date = new StringBuffer();
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return date.append(cal.get(Calendar.YEAR))
                .append(month >= 10 ? month : "0".concat(String.valueOf(month)))
                .append(day >= 10 ? day : "0".concat(String.valueOf(day))).toString();
    }

    /**
     * Builds an HTML fragment for one profile section. Filled fields come first, joined by ", ".
     * If any fields are empty, their titles follow after a <br/>, wrapped in
     * lab_detail_append_txt. For example, Height filled and Body type and Eye color empty gives
     * "<height text><br/>" plus lab_detail_append_txt("Body type, Eye color"). An all-filled list
     * gives no line break and no trailing part. A field whose ids match nothing in the dictionary
     * adds nothing.
     */
    private String getExtraType(List<UserProInfo> userProInfos, boolean isShowKey) {
        // nullBuffer collects the titles of empty fields and valueBuffer the formatted filled
        // values; each starts its separator only after its first item.
        StringBuffer nullBuffer = new StringBuffer(), valueBuffer = new StringBuffer();
        for (UserProInfo userProInfo : userProInfos) {
            String key, value;
            if (StringUtils.isEmpty(userProInfo.getValue())) {
                key = UIHelper.getString(userProInfo.getTitleResId());
                key = StringUtils.isEmpty(nullBuffer.toString()) ? key : ", " + key;
                nullBuffer.append(key);
            } else {
                // A stored value whose ids match nothing is skipped entirely; it is listed neither
                // as filled nor as empty.
                value = intExtraData(userProInfo.getValue(), userProInfo.getDataID());
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                // Preference rows are formatted by their title, and detail rows by their
                // dictionary id.
                if (isShowKey) {
                    key = descAppendStr(value, UIHelper.getString(userProInfo.getTitleResId()));
                } else {
                    key = descAppendStr(value, userProInfo.getDataID());
                }
                key = StringUtils.isEmpty(valueBuffer.toString()) ? key : ", " + key;
                valueBuffer.append(key);
            }
        }
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append(valueBuffer);
        if (!StringUtils.isEmpty(nullBuffer.toString())) {
            if (!StringUtils.isEmpty(valueBuffer.toString())) {
                resultBuffer.append("<br/>");
            }
            resultBuffer.append(UIHelper.getString(R.string.lab_detail_append_txt, nullBuffer.toString()));
        }
        return resultBuffer.toString();
    }

    /**
     * Wraps the value in a suffix string only for languages, annual income and music; any other
     * dictionary id returns the value unchanged.
     */
    private String descAppendStr(String value, int dataId) {
        if (dataId == PMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            return UIHelper.getString(R.string.lab_languages_append, value);
        } else if (dataId == PMDataID.SDItemDictionaryTypeINCOME.getId()) {
            return UIHelper.getString(R.string.lab_annual_income_append, value);
        } else if (dataId == PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId()) {
            return UIHelper.getString(R.string.lab_music_append, value);
        }
        return value;
    }

    /**
     * Only the "Show me" and "Allow contact" titles change the output: the title is followed by
     * lab_append_desc filled with the value. Any other title returns the value alone.
     */
    private String descAppendStr(String value, String key) {
        if (UIHelper.getString(R.string.lab_show_me).equals(key)) {
            return new StringBuilder(key).append(UIHelper.getString(R.string.lab_append_desc, value)).toString();
        } else if (UIHelper.getString(R.string.lab_allow_contact).equals(key)) {
            return new StringBuilder(key).append(UIHelper.getString(R.string.lab_append_desc, value)).toString();
        }
        return value;
    }

    /**
     * Parses the same list-of-lists dictionary as findMutableArray, keeps the entries whose id is
     * in the comma-separated ids, and joins their labels. The separator and label source depend on
     * the dictionary type. Output follows dictionary order, and no matches give an empty string.
     */
    private String intExtraData(String ids, int dataID) {
        String[] split = ids.split(",");
        KeyValue value = AppDataManager.Instance().findDataById(dataID);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> lists = new Gson().fromJson(value.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        List<String> keyValues;
        String id, key, dictionary;
        for (int i = 0; i < lists.size(); i++) {
            keyValues = lists.get(i);
            id = keyValues.get(1);
            key = keyValues.get(0);
            dictionary = keyValues.size() > 2 ? keyValues.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            for (String str : split) {
                if (id.equals(str)) {
                    mutableArrays.add(mutableArray);
                }
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mutableArrays.size(); i++) {
            MutableArray array = mutableArrays.get(i);
            String key1 = array.getKey(), split1 = ", ";
            // Height and age ranges are joined with " - ", so the labels A and B become "A - B".
            if (dataID == PMDataID.SDItemDictionaryTypeHEIGHT.getId() || dataID == PMDataID.SDItemDictionaryTypeAGE.getId()) {
                split1 = " - ";
            } else if (dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId() || dataID == PMDataID.SDItemDictionaryTypePERSONALITY.getId() || dataID == PMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
                // For these types the last item uses the lab_and string, but only when there are
                // at least three items. A, B, C becomes "A, B" followed by lab_and and then "C",
                // while two items give "A, B". Living-with shows the entry's third field instead
                // of its label.
                split1 = (i == mutableArrays.size() - 1 && i >= 2) ? UIHelper.getString(R.string.lab_and) : ", ";
                if (dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()) {
                    key1 = array.getDictionary();
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId()) {
                // For these types, particular entry ids choose a different format string than the
                // other entries of the same type; types with no else branch leave the other labels
                // unchanged.
                if ("-3".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_positive_and_append, key1);
                } else {
                    key1 = UIHelper.getString(R.string.lab_positive_for_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeBODY_TYPE.getId()) {
                if ("2".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_body_type_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypePOLITICAL.getId()) {
                if ("32".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_political_beliefs_append, key1);
                } else {
                    key1 = UIHelper.getString(R.string.lab_politics_beliefs_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeEYE_COLOR.getId()) {
                if ("128".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_eye_color_append, key1);
                } else {
                    key1 = UIHelper.getString(R.string.lab_eye_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId()) {
                if ("256".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_hair_color_append, key1);
                } else {
                    key1 = UIHelper.getString(R.string.lab_hair_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeETHNICITY.getId()) {
                if ("32".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_ethnicity_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeRELIGION.getId()) {
                if ("512".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_religion_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeEDUCATION.getId()) {
                if ("64".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_education_append, key1);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeOCCUPATION.getId()) {
                if ("16384".equals(array.getId())) {
                    key1 = UIHelper.getString(R.string.lab_other_occupation_append);
                }
            } else if (dataID == PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId()) {
                // Children, pets, drinking and smoking show the entry's third field instead of its
                // label.
                key1 = array.getDictionary();
            } else if (dataID == PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId()) {
                key1 = array.getDictionary();
            } else if (dataID == PMDataID.SDItemDictionaryTypeHAVE_PETS.getId()) {
                key1 = array.getDictionary();
            } else if (dataID == PMDataID.SDItemDictionaryTypeDRINKING.getId()) {
                key1 = array.getDictionary();
            } else if (dataID == PMDataID.SDItemDictionaryTypeSMOKING.getId()) {
                key1 = array.getDictionary();
            }
            // No separator comes before the first item; after that the chosen separator comes
            // before each label.
            key1 = StringUtils.isEmpty(buffer.toString()) ? key1 : split1 + key1;
            buffer.append(key1);
        }
        return buffer.toString();
    }

}
