/*
 * Fills each profile card of a card stack from a UserDetailInfo. bindView reuses a ViewHolder kept
 * in the view's tag. initContentView then builds or hides each section of the scrollable content
 * area in a fixed order: avatar, contacts, basic-info lines with location, interests, question
 * answers, further photos, and a map of both users. The header overload of initBasicView sets age,
 * name and the menu button. Coded profile fields become readable text by parsing JSON dictionaries
 * from AppDataManager in intExtraData and findMutableArray. The map keeps its GoogleMap in the map
 * layout's tag and shares the markers array across all cards, and the menu leads through
 * OperateSelectDialog to block or report dialogs whose listeners call a UserPresenter.
 */
package com.ixvarex.meetup.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.donkingliang.labels.LabelsView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.library.activity.NetWorkResourceCheckActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ConvergeLocationInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ConstrainImageView;
import com.zentafen.library.view.OperateSelectDialog;
import com.zentafen.library.view.ReportDialog;
import com.zentafen.library.view.UserRelatedDialog;
import com.zentafen.main.listener.ContactClickListener;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.entity.ExtraIntroduceInfo;
import com.ixvarex.meetup.entity.QuestionInfo;
import com.ixvarex.meetup.entity.UserDetailInfo;
import com.ixvarex.meetup.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Card views are recycled, so every section one profile can fill must be rebuilt or hidden for a
 * profile that lacks it. Sections looked up with a plain contentVg.findViewById are only hidden
 * when they already exist. The super lookups that take a layout id return the view that is then
 * filled.
 */
public class MatchCardAdapter extends CardAdapter<UserDetailInfo> {

    /**
     * Used for the support fragment manager (the map fragment and the three dialogs), for display
     * metrics in marker bitmaps and map sizing, and as the activity handed to each
     * ContactClickListener.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Holds the latest marker pair: index 0 is the other user and index 1 the current user. One
     * array serves the whole adapter, so each setGoogleMapData call, on any card, first drops the
     * tags of the previous pair. Their pending avatar loads then leave them untouched.
     */
    private Marker[] markers = new Marker[2];

    public MatchCardAdapter(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * The ViewHolder is created only on the first bind of a view and is cached in its tag, so
     * later binds of a recycled view skip the lookups. The content area is filled before the
     * header. The like and nope icons are hidden on every bind, so a reused view never starts with
     * one of them visible.
     */
    @Override
    public void bindView(View view, int position) {
        ViewHolder viewHolder;
        Object tag = view.getTag();
        if (tag != null) {
            viewHolder = (ViewHolder) tag;
        } else {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        // The cast relies on the items being UserDetailInfo, as the adapter's type parameter
        // declares.
        UserDetailInfo userDetailInfo = (UserDetailInfo) getItem(position);
        initContentView(userDetailInfo, viewHolder.getContentVg());
        initBasicView(userDetailInfo.getBaseInfo(), viewHolder);
        viewHolder.likeIv.setVisibility(View.GONE);
        viewHolder.nopeIv.setVisibility(View.GONE);
    }

    /**
     * Builds the scrollable content of one card from top to bottom. Each section is either filled
     * through a super lookup or, when its data is empty, hidden, but only if an earlier bind of
     * this recycled view already created it.
     */
    private void initContentView(UserDetailInfo userDetailInfo, ViewGroup contentVg) {
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        // A null album list is replaced by an empty one, so the avatar check and the photo loop
        // below need no null guards.
        if (albumInfos == null) {
            albumInfos = new ArrayList<>();
        }
        ExtraDetailInfo extraDetailInfo = userDetailInfo.getExtraDetailInfo();
        ExtraIntroduceInfo extraIntroduceInfo = userDetailInfo.getExtraIntroduceInfo();
        // filterQuestionInfos returns an empty list for a null ExtraIntroduceInfo, so
        // questionInfos is never null.
        List<QuestionInfo> questionInfos = filterQuestionInfos(extraIntroduceInfo);
        ArrayList<ProfileContactInfo> contactDetailList = userDetailInfo.getContactDetailList();
        // 处理头像
        SparseArray<ProfileContactInfo> contactInfos = getContactInfos(contactDetailList);
        // The first album photo becomes the large avatar at the top. Photos from index 1 on go
        // into the photo slots further down, so photo 0 never appears twice.
        if (albumInfos.size() > 0) {
            AlbumInfo albumInfo = albumInfos.get(0);
            View headerLayout = super.findViewById(contentVg, R.id.match_card_item_user_header_layout, R.layout.match_card_avatar_item);
            ConstrainImageView avatarIv = headerLayout.findViewById(R.id.match_card_avatar_item_avatar_iv);
            View flagView = headerLayout.findViewById(R.id.match_card_avatar_item_like_flag_view);
            TextView statusTv = headerLayout.findViewById(R.id.match_card_avatar_item_online_tv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            // Left, top and right margins of item_10 with no bottom margin. Every later section
            // uses the same pattern with item_15 on top.
            layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
            headerLayout.setLayoutParams(layoutParams);
            // The online label and like flag of the reused avatar layout are hidden on every match
            // card.
            statusTv.setVisibility(View.GONE);
            flagView.setVisibility(View.GONE);
            int gender = appUserInfo.getGender();
            int genderDataId = PMDataID.SDItemDictionaryTypeGENDER.getId();
            avatarIv.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            // The gender-based big image is the placeholder while the 300 crop loads. Index 0
            // makes a tap open the photo viewer at the first album entry.
            setImageViewData(Tools.getUserGenderAvatarBigImg(gender, new int[]{genderDataId}), albumInfo.getCropUrl(300), avatarIv, albumInfos, 0);
        } else {
            // With no photos, the header is hidden only if this recycled view already has one; a
            // header that was never created needs nothing.
            View headerLayout = contentVg.findViewById(R.id.match_card_item_user_header_layout);
            if (headerLayout != null) {
                headerLayout.setVisibility(View.GONE);
            }
        }
        // 处理联系方式
        if (contactInfos.size() > 0) {
            // Contacts appear only when getContactInfos kept at least one entry. That requires a
            // non-null app configuration with its contact flag on and a non-null contact list.
            addContactView(contactInfos, contentVg, appUserInfo.getNickName());
        } else {
            View contactLayout = contentVg.findViewById(R.id.match_card_item_contact_layout);
            if (contactLayout != null) {
                contactLayout.setVisibility(View.GONE);
            }
        }
        // 处理生活所在地信息
        String locationParallelStr = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(),
                appUserInfo.getStateName(),
                appUserInfo.getCityName());
        // For a user whose state is 1, the country, state and city text is replaced by
        // Tools.getVestParallelAddress(). addNearConvergeMapView applies the same rule to its
        // address label.
        if (appUserInfo.getState() == 1) {
            locationParallelStr = Tools.getVestParallelAddress();
        }
        // 过滤生活基本信息
        List<ExtraTypeInfo> extraTypeInfos = getExtraTypes(extraDetailInfo);
        // isEmpty decides both whether the section survives and whether the address line is
        // appended after the extra-type lines.
        boolean isEmpty = StringUtils.isEmpty(locationParallelStr);
        // The section is hidden only when there are no extra types and no location text.
        boolean hasExtraType = extraTypeInfos.size() > 0;
        // The section is dropped only when both sources are empty. Example: no extra types but a
        // city name still shows a section with just the address line.
        if (!hasExtraType && isEmpty) {
            View generalContainerLayout = contentVg.findViewById(R.id.match_card_item_general_container_layout);
            if (generalContainerLayout != null) {
                generalContainerLayout.setVisibility(View.GONE);
            }
        } else {
            // 初始化卡片容器
            View generalContainerLayout = super.findViewById(contentVg, R.id.match_card_item_general_container_layout, R.layout.card_general_container_item);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) generalContainerLayout.getLayoutParams();
            layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
            generalContainerLayout.setLayoutParams(layoutParams);
            LinearLayout linearLayout = generalContainerLayout.findViewById(R.id.card_general_container_item_layout);
            // initBasicView and initAddressValueView append new TextViews on every call, so the
            // container is emptied first. Without this, a rebound card would stack the previous
            // profile's lines above the new ones.
            linearLayout.removeAllViews();
            // Lines follow getExtraTypes order (at most four), and the location line is appended
            // last. Example: two non-empty groups plus a location give three lines.
            for (ExtraTypeInfo extraTypeInfo : extraTypeInfos) {
                initBasicView(extraTypeInfo, linearLayout);
            }
            if (!isEmpty) {
                this.initAddressValueView(locationParallelStr, linearLayout);
            }
        }
        // 处理兴趣
        String interest = extraDetailInfo.getInterest();
        // interest holds comma-separated dictionary ids. findMutableArray keeps the matching
        // dictionary entries. The section is hidden when the string is empty or none of its ids
        // are in the dictionary.
        if (!StringUtils.isEmpty(interest)) {
            int interestDataID = PMDataID.SDItemDictionaryTypeINTEREST.getId();
            List<MutableArray> interestList = this.findMutableArray(new int[]{interestDataID}, interest);
            if (interestList.size() > 0) {
                addInterestsValue(interestList, contentVg);
            } else {
                View interestsLayout = contentVg.findViewById(R.id.match_card_item_interests_layout);
                if (interestsLayout != null) {
                    interestsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            View interestsLayout = contentVg.findViewById(R.id.match_card_item_interests_layout);
            if (interestsLayout != null) {
                interestsLayout.setVisibility(View.GONE);
            }
        }
        // 处理个人介绍、约会理念
        int maxQuestionSize = 5;
        // Five fixed slots are tagged match_card_item_question_N_layout. filterQuestionInfos
        // yields at most four entries, so slot 4 is only ever hidden. Example: two answers fill
        // slots 0 and 1 and hide slots 2 to 4 where they exist.
        for (int index = 0; index < maxQuestionSize; index++) {
            if (index < questionInfos.size()) {
                QuestionInfo questionInfo = questionInfos.get(index);
                addQuestionView(questionInfo, contentVg, index);
            } else {
                // This tag must match the one addQuestionView passes to findViewByTag exactly.
                // Otherwise slots left from a previous profile stay visible.
                View childView = contentVg.findViewWithTag("match_card_item_question_" + index + "_layout");
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                }
            }
        }
        // 处理其余照片
        int maxPhotoSize = 10;
        // Photo slots run from 1 to 9 because index 0 is the header avatar, so an album shows at
        // most its first ten photos. Example: four photos fill slots 1 to 3 and hide slots 4 to 9.
        for (int index = 1; index < maxPhotoSize; index++) {
            if (index < albumInfos.size()) {
                AlbumInfo albumInfo = albumInfos.get(index);
                addPhotoView(albumInfo, contentVg, albumInfos, index);
            } else {
                // The tag must match the one addPhotoView uses, for the same reason as the
                // question slots.
                View childView = contentVg.findViewWithTag("match_card_item_image_" + index + "_layout");
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                }
            }
        }
        // 处理所在地
        BaseUserInfo myBaseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        // When the map is shown, the bottom spacer line is hidden. Otherwise the spacer is given a
        // fixed height and the map section is hidden.
        if (isShowGoogleMap(myBaseUserInfo, appUserInfo)) {
            // Pairs the current user with this profile; setGoogleMapData reads them back through
            // getMyUser and getObjUser.
            ConvergeLocationInfo convergeLocationInfo = new ConvergeLocationInfo(myBaseUserInfo, appUserInfo);
            addNearConvergeMapView(contentVg, appUserInfo, convergeLocationInfo);
            View bottomLineView = super.findViewByView(contentVg, R.id.match_card_item_bottom_line_view);
            if (bottomLineView != null) {
                bottomLineView.setVisibility(View.GONE);
            }
        } else {
            View bottomLineView = super.findViewByView(contentVg, R.id.match_card_item_bottom_line_view);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) bottomLineView.getLayoutParams();
            // Without the map, the spacer takes a fixed height of item_128 at the end of the
            // content.
            param.weight = -1;
            param.height = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_128);
            bottomLineView.setLayoutParams(param);
            View nearMapLayout = contentVg.findViewById(R.id.match_card_item_near_map_layout);
            if (nearMapLayout != null) {
                nearMapLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 联系方式
     */
    private void addContactView(SparseArray<ProfileContactInfo> contactMaps, ViewGroup contentVg, String nickName) {
        // Builds the contact section: a bold 18sp title, then the me_contact_item row whose four
        // icons each get a ContactClickListener. contactMaps is keyed by contact type id, as
        // filled in getContactInfos.
        View contactLayout = super.findViewById(contentVg, R.id.match_card_item_contact_layout, R.layout.card_general_container_item);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contactLayout.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        contactLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout = contactLayout.findViewById(R.id.card_general_container_item_layout);
        TextView title = (TextView) super.findViewById(linearLayout, R.id.match_card_item_contact_title_tv, R.layout.other_text_item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(R.string.lab_my_contacts);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setLayoutParams(params);

        View linkLayout = super.findViewById(linearLayout, R.id.match_card_item_contact_link_layout, R.layout.me_contact_item);
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ImageView lineIv = linkLayout.findViewById(R.id.me_header_item_contact_line_iv);
        ImageView facebookIv = linkLayout.findViewById(R.id.me_header_item_contact_facebook_iv);
        ImageView whatsappIv = linkLayout.findViewById(R.id.me_header_item_contact_whatsapp_iv);
        ImageView instagramIv = linkLayout.findViewById(R.id.me_header_item_contact_instagram_iv);
        // Every listener receives the whole contact map, the type its icon stands for, the
        // profile's nickname and the activity. What a tap does for a type with no entry is decided
        // inside ContactClickListener.
        lineIv.setOnClickListener(new ContactClickListener(contactMaps, ContactDataID.ConfigConnectTypeLine, nickName, fragmentActivity));
        facebookIv.setOnClickListener(new ContactClickListener(contactMaps, ContactDataID.ConfigConnectTypeFacebook, nickName, fragmentActivity));
        whatsappIv.setOnClickListener(new ContactClickListener(contactMaps, ContactDataID.ConfigConnectTypeWhatsapp, nickName, fragmentActivity));
        instagramIv.setOnClickListener(new ContactClickListener(contactMaps, ContactDataID.ConfigConnectTypeInstagram, nickName, fragmentActivity));
        // Side and top margins of item_20 and a bottom margin of item_35. The same bottom spacing
        // closes the interests and question sections.
        contactParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));
        linkLayout.setLayoutParams(contactParams);
    }

    /**
     * Returns a transparent tint when the map holds a non-empty value for the given type, and
     * color99000000 otherwise. A type missing from the map counts as empty.
     */
    private ColorStateList getColorTint(SparseArray<ProfileContactInfo> contactMaps, ContactDataID connectType) {
        ProfileContactInfo profileContactInfo = contactMaps.get(connectType.getId());
        boolean fillValue = profileContactInfo != null && !StringUtils.isEmpty(profileContactInfo.getValue());
        int res = fillValue ? android.R.color.transparent : R.color.color99000000;
        return ColorStateList.valueOf(ContextCompat.getColor(App.mContext, res));
    }

    /**
     * 初始化联系方式
     * 1、从个性化配置中去筛选
     * 2、要保证是打开的
     */
    private SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactDetailList) {
        // Keys entries by getType(), so when two entries share a type the later one overwrites the
        // earlier. Returns an empty map when the configuration is null, its contact flag is off,
        // or the list is null; initContentView then hides the section.
        AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        SparseArray<ProfileContactInfo> contactMaps = new SparseArray<>();
        if (configInfo != null && configInfo.isContactFlag() && contactDetailList != null) {
            for (ProfileContactInfo profileContactInfo : contactDetailList) {
                contactMaps.put(profileContactInfo.getType(), profileContactInfo);
            }
        }
        return contactMaps;
    }

    /**
     * OnCardMapReadyCallback.onMapReady caches this card's GoogleMap in the map layout's tag. If
     * the map is already there, the markers are redrawn at once. Otherwise a new
     * SupportMapFragment is added and drawing waits for the asynchronous callback. The nickname
     * and address labels are set immediately in both cases.
     */
    private void addNearConvergeMapView(ViewGroup contentVg, BaseUserInfo appUserInfo, ConvergeLocationInfo convergeLocationInfo) {
        View googleMapLayout = super.findViewById(contentVg, R.id.match_card_item_near_map_layout, R.layout.card_map_item);
        GoogleMap googleMap = (GoogleMap) googleMapLayout.getTag();
        if (googleMap != null) {
            setGoogleMapData(googleMap, convergeLocationInfo);
        } else {
            OnCardMapReadyCallback onMapReadyCallback = new OnCardMapReadyCallback(googleMapLayout, convergeLocationInfo);
            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
            // commitAllowingStateLoss lets the transaction go through after the activity has saved
            // its state instead of throwing. The fragment is placed into the
            // card_map_item_container view.
            fragmentTransaction.add(R.id.card_map_item_container, supportMapFragment).commitAllowingStateLoss();
            supportMapFragment.getMapAsync(onMapReadyCallback);
        }

        String address = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(),
                appUserInfo.getStateName(), appUserInfo.getCityName());
        TextView addressTv = googleMapLayout.findViewById(R.id.card_map_item_address_tv);
        TextView nickTv = googleMapLayout.findViewById(R.id.card_map_item_nick_tv);
        // Applies the same state == 1 address substitution as initContentView, so the card and the
        // map label agree.
        if (appUserInfo.getState() == 1) {
            address = Tools.getVestParallelAddress();
        }
        nickTv.setText(appUserInfo.getNickName());
        addressTv.setText(address);
    }

    /**
     * 验证是否显示谷歌地图
     * 1、两个人都要存在坐标
     * 2、两人距离须小于 500000
     */
    private boolean isShowGoogleMap(BaseUserInfo myUserInfo, BaseUserInfo appUserInfo) {
        // The distance is computed only when both users pass isHaveLocation, and each computed
        // distance is logged. The comparison is strict: a Tools.getDistance result of exactly
        // 500000.0 hides the map, while 499999.9 shows it.
        boolean isShow = false;
        boolean hasMyLocation = this.isHaveLocation(myUserInfo);
        boolean hasOtherLocation = this.isHaveLocation(appUserInfo);
        if (hasMyLocation && hasOtherLocation) {
            double distance = Tools.getDistance(myUserInfo.getLongitude(), myUserInfo.getLatitude(),
                    appUserInfo.getLongitude(), appUserInfo.getLatitude());
            UIHelper.log("google map distance = " + distance);
            if (distance < 500000.0) {
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * A location counts only if both latitude and longitude are non-zero, so a point with latitude
     * 0 or longitude 0 is treated as having no location.
     */
    private boolean isHaveLocation(LocationInfo locationInfo) {
        return locationInfo.getLatitude() != 0 && locationInfo.getLongitude() != 0;
    }

    /**
     * 设置谷歌地图数据
     */
    private void setGoogleMapData(GoogleMap googleMap, ConvergeLocationInfo convergeLocationInfo) {
        // Redraws both users. The old marker objects lose their tags so any avatar load still in
        // flight for them ends without touching them. New markers get default avatar icons and
        // user-id tags, and the camera is fitted to both points. Any exception is logged and stops
        // the redraw where it failed.
        try {
            googleMap.clear(); // 移除旧的标记点
            Marker myMarker = markers[1],
                    objMarker = markers[0];
            if (myMarker != null) {
                myMarker.setTag(null);
            }
            if (objMarker != null) {
                objMarker.setTag(null);
            }
            BaseUserInfo myBaseUserInfo = convergeLocationInfo.getMyUser(); // 自己
            BaseUserInfo appUserInfo = convergeLocationInfo.getObjUser(); // 对方
            int widthPixels = fragmentActivity.getResources().getDisplayMetrics().widthPixels;
            LatLng myLatLng = new LatLng(myBaseUserInfo.getLatitude(), myBaseUserInfo.getLongitude());
            LatLng objLatLng = new LatLng(appUserInfo.getLatitude(), appUserInfo.getLongitude());
            myMarker = googleMap.addMarker(getUserMarkerOptions(myBaseUserInfo, myLatLng));
            objMarker = googleMap.addMarker(getUserMarkerOptions(appUserInfo, objLatLng));
            // Tags are set before asyncFillMarker starts, because its callback only updates a
            // marker whose tag is non-null. A user with a null id therefore keeps the default
            // icon.
            objMarker.setTag(appUserInfo.getUserId());
            myMarker.setTag(myBaseUserInfo.getUserId());
            markers[0] = objMarker;
            this.asyncFillMarker(objMarker, appUserInfo);
            markers[1] = myMarker;
            this.asyncFillMarker(myMarker, myBaseUserInfo);
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            bounds.include(myLatLng).include(objLatLng);
            // The camera gets a bounds area `mapWidth` wide and 1.6 times as tall, with an edge
            // padding of 0.35 times that width. Example: widthPixels 1080 and item_10 of 30 px
            // give mapWidth 1020, a 1020 x 1632 area, and a 357 px edge padding.
            int mapWidth = widthPixels - App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10) * 2;
            // The newLatLngBounds overload that takes a width and height can be used before the
            // map view has been laid out, unlike the overload that takes only padding.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            bounds.build(),
                            mapWidth,
                            (int) (mapWidth * 1.6f),
                            (int) (mapWidth * 0.35f)
                    )
            );
        } catch (Exception e) {
            UIHelper.log("google map error = " + e.getMessage());
        }
    }

    /**
     * Picks the circular gender-based image from Tools. It serves as both the initial marker icon
     * and the Glide placeholder for the same user.
     */
    private int getDefaultUserAvatar(BaseUserInfo baseUserInfo) {
        int genderDataId = PMDataID.SDItemDictionaryTypeGENDER.getId();
        return Tools.getUserGenderAvatarSvgCircleImg(baseUserInfo.getGender(), new int[]{genderDataId});
    }

    /**
     * 构建用户 marker
     */
    private MarkerOptions getUserMarkerOptions(BaseUserInfo baseUserInfo, LatLng currLatLng) {
        // Renders a freshly inflated marker layout showing the default avatar into a bitmap. A
        // marker's icon is fixed at creation, so the real photo is swapped in later by
        // asyncFillMarker through setIcon.
        View markerView = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        ImageView avatarIv = markerView.findViewById(R.id.card_map_marker_item_user_iv);
        int res = this.getDefaultUserAvatar(baseUserInfo);
        avatarIv.setImageResource(res);
        Bitmap bitmap = getViewBitmap(markerView);
        return new MarkerOptions()
                .position(currLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Turns a detached view into a bitmap. The screen width and height are passed straight to
     * measure as measure specs; a plain pixel count has zero mode bits, which MeasureSpec reads as
     * UNSPECIFIED. The view therefore measures at its own content size, and the bitmap takes that
     * measured size rather than the screen size.
     */
    private Bitmap getViewBitmap(View addView) {
        DisplayMetrics dm = new DisplayMetrics();
        fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        addView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView.measure(dm.widthPixels, dm.heightPixels);
        addView.layout(0, 0, dm.widthPixels, dm.heightPixels);
        addView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(addView.getMeasuredWidth(), addView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        addView.draw(canvas);
        return bitmap;
    }

    /**
     * Each call inflates its own marker view, so the two markers' loads never share an ImageView.
     * Glide loads the 150 crop, circle-cropped, into a SimpleTarget; when it arrives, the view is
     * redrawn to a bitmap and set as the marker icon. If the load fails, onResourceReady never
     * runs and the default icon from getUserMarkerOptions stays.
     */
    private void asyncFillMarker(Marker marker, BaseUserInfo appUserInfo) {
        View markerView = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        final ImageView avatarIv = markerView.findViewById(R.id.card_map_marker_item_user_iv);
        int defaultAvatar = this.getDefaultUserAvatar(appUserInfo);
        // 查询出自定义的头像
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defaultAvatar)
                .centerCrop()
                .circleCrop();
        Glide.with(App.mContext).load(appUserInfo.getCropUrl(150))
                .apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        avatarIv.setImageDrawable(resource);
                        Bitmap bitmap = getViewBitmap(markerView);
                        // A null tag means setGoogleMapData has since replaced this marker, so the
                        // late image is dropped.
                        Object userId = marker.getTag();
                        if (userId != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                });
    }

    /**
     * 获取 mutable 的兴趣
     */
    private List<MutableArray> findMutableArray(int[] dataId, String interest) {
        // Parses the dictionary JSON for dataId as a list of entries [label, id, optional third
        // text]. It keeps each entry whose id equals one of the comma-separated values in
        // interest. Results follow dictionary order, not interest order, and an id repeated in
        // interest adds its entry twice. Example: interest "3,1" against entries ["A","1"] and
        // ["B","3"] gives A then B.
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId);
        Type type = new TypeToken<List<List<String>>>() { }.getType();
        List<List<String>> array = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            List<String> one = array.get(i);
            String obj = one.get(1);
            String label = one.get(0);
            String dictionary = null;
            if (one.size() > 2) {
                dictionary = one.get(2);
            }
            MutableArray mutable = new MutableArray(obj, label, dictionary);
            if (!StringUtils.isEmpty(interest)) {
                String[] split = interest.split(",");
                for (String s : split) {
                    if (obj.equals(s)) {
                        mutableArrays.add(mutable);
                    }
                }
            }
        }
        return mutableArrays;
    }

    /**
     * 兴趣
     */
    private void addInterestsValue(List<MutableArray> list, ViewGroup contentVg) {
        // Builds the interests section: a bold 18sp title, then a LabelsView with one label per
        // entry, each showing getKey() in bold italic. The label view closes the section with an
        // item_35 bottom margin.
        View interestsLayout = super.findViewById(contentVg, R.id.match_card_item_interests_layout, R.layout.card_general_container_item);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) interestsLayout.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        interestsLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout = interestsLayout.findViewById(R.id.card_general_container_item_layout);
        TextView title = (TextView) super.findViewById(linearLayout, R.id.match_card_item_interests_title_tv, R.layout.other_text_item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(R.string.lab_my_interests);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setLayoutParams(params);

        LabelsView labelsView = (LabelsView) super.findViewById(linearLayout, R.id.match_card_item_interests_label_view, R.layout.other_label_item);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0,
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35)
        );
        labelsView.setLabels(list, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                return data.getKey();
            }
        });
        labelsView.setLayoutParams(params1);
    }

    /**
     * 自我介绍
     */
    private void addQuestionView(QuestionInfo questionInfo, ViewGroup contentVg, int index) {
        // Fills the question slot for index, found by the same tag initContentView hides when the
        // slot is unused. The title is a bold 18sp getContent() and the answer a 32sp bold-italic
        // getAnswer().
        View questionLayout = super.findViewByTag(contentVg, "match_card_item_question_" + index + "_layout", R.layout.card_general_container_item);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) questionLayout.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        questionLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout = questionLayout.findViewById(R.id.card_general_container_item_layout);
        TextView title = (TextView) super.findViewById(linearLayout, R.id.match_card_item_question_title_tv, R.layout.other_text_item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0);
        title.setText(questionInfo.getContent());
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setLayoutParams(params);
        TextView answer = (TextView) super.findViewById(linearLayout, R.id.match_card_item_question_answer_tv, R.layout.other_text_item);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answer.setTypeface(null, Typeface.BOLD_ITALIC);
        params1.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0,
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));
        answer.setText(questionInfo.getAnswer());
        answer.setTextColor(Color.BLACK);
        answer.setTextSize(32);
        answer.setLayoutParams(params1);
    }

    /**
     * Collects the non-empty intro texts in a fixed order: about me, headline, about my match,
     * first date idea. Each is paired with its label and hint strings. A null ExtraIntroduceInfo
     * or all-empty texts give an empty list, and there are never more than four entries.
     */
    private List<QuestionInfo> filterQuestionInfos(ExtraIntroduceInfo extraIntroduceInfo) {
        List<QuestionInfo> list = new ArrayList<>();
        if (extraIntroduceInfo != null) {
            String aboutMe = extraIntroduceInfo.getAboutMe();
            String headLine = extraIntroduceInfo.getHeadLine();
            String aboutMyMatch = extraIntroduceInfo.getAboutMyMatch();
            String myFirstDateIdea = extraIntroduceInfo.getMyFirstDateIdea();
            if (!StringUtils.isEmpty(aboutMe)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_about_me),
                        UIHelper.getString(R.string.lab_about_me_hint),
                        aboutMe
                );
                list.add(questionInfo);
            }
            if (!StringUtils.isEmpty(headLine)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_headline),
                        UIHelper.getString(R.string.lab_headline_hint),
                        headLine
                );
                list.add(questionInfo);
            }
            if (!StringUtils.isEmpty(aboutMyMatch)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_about_my_match),
                        UIHelper.getString(R.string.lab_about_my_match_hint),
                        aboutMyMatch
                );
                list.add(questionInfo);
            }
            if (!StringUtils.isEmpty(myFirstDateIdea)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_my_first_date_idea),
                        UIHelper.getString(R.string.lab_my_first_date_idea_hint),
                        myFirstDateIdea
                );
                list.add(questionInfo);
            }
        }
        return list;
    }

    /**
     * 生活基本信息
     */
    private List<ExtraTypeInfo> getExtraTypes(ExtraDetailInfo extraDetailInfo) {
        // Turns four groups of coded profile fields into at most four text lines, each with its
        // own icon. A group whose fields all map to nothing is left out, and the later groups move
        // up.
        List<ExtraTypeInfo> list = new ArrayList<>();
        String type1 = this.getExtraType1(extraDetailInfo);
        if (!StringUtils.isEmpty(type1)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.icon_basic, type1);
            list.add(extraTypeInfo);
        }
        String type2 = this.getExtraType2(extraDetailInfo);
        if (!StringUtils.isEmpty(type2)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.icon_mingpian, type2);
            list.add(extraTypeInfo);
        }
        String type3 = this.getExtraType3(extraDetailInfo);
        if (!StringUtils.isEmpty(type3)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.iocn_safa, type3);
            list.add(extraTypeInfo);
        }
        String type4 = this.getExtraType4(extraDetailInfo);
        if (!StringUtils.isEmpty(type4)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.icon_xiuxian, type4);
            list.add(extraTypeInfo);
        }
        return list;
    }

    /**
     * Group one is living-with followed by positive-for; the order of the adds sets the order
     * within the line.
     */
    private String getExtraType1(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(R.string.lab_living_with,
                PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(),
                extraDetailInfo.getLivingWith()));
        list.add(new UserProInfo(R.string.lab_been_positive_for,
                PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId(),
                extraDetailInfo.getPositiveFor()));
        return this.getExtraType(list);
    }

    /**
     * Group two covers height, body type, eye color, hair color and personality, in that order
     * within the line.
     */
    private String getExtraType2(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(
                R.string.lab_height,
                PMDataID.SDItemDictionaryTypeHEIGHT.getId(),
                extraDetailInfo.getHeight()));
        list.add(new UserProInfo(
                R.string.lab_body_type,
                PMDataID.SDItemDictionaryTypeBODY_TYPE.getId(),
                extraDetailInfo.getBodyType()));
        list.add(new UserProInfo(
                R.string.lab_eye_color,
                PMDataID.SDItemDictionaryTypeEYE_COLOR.getId(),
                extraDetailInfo.getEyeColor()));
        list.add(new UserProInfo(
                R.string.lab_hair_color,
                PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(),
                extraDetailInfo.getHairColor()));
        list.add(new UserProInfo(
                R.string.lab_personality,
                PMDataID.SDItemDictionaryTypePERSONALITY.getId(),
                extraDetailInfo.getPersonality()));
        return this.getExtraType(list);
    }

    /**
     * Group three covers languages, ethnicity, religion, education and political beliefs, in that
     * order.
     */
    private String getExtraType3(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(
                R.string.lab_languages,
                PMDataID.SDItemDictionaryTypeLANGUAGE.getId(),
                extraDetailInfo.getLanguages()));
        list.add(new UserProInfo(
                R.string.lab_ethnicity,
                PMDataID.SDItemDictionaryTypeETHNICITY.getId(),
                extraDetailInfo.getEthnicity()));
        list.add(new UserProInfo(
                R.string.lab_religion,
                PMDataID.SDItemDictionaryTypeRELIGION.getId(),
                extraDetailInfo.getReligion()));
        list.add(new UserProInfo(
                R.string.lab_education,
                PMDataID.SDItemDictionaryTypeEDUCATION.getId(),
                extraDetailInfo.getEducation()));
        list.add(new UserProInfo(
                R.string.lab_political_beliefs,
                PMDataID.SDItemDictionaryTypePOLITICAL.getId(),
                extraDetailInfo.getPoliticalBeliefs()));
        return this.getExtraType(list);
    }

    /**
     * Group four covers occupation, income, drinking, smoking, music, having children, wanting
     * children and pets, in that order.
     */
    private String getExtraType4(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(
                R.string.lab_occupation,
                PMDataID.SDItemDictionaryTypeOCCUPATION.getId(),
                extraDetailInfo.getOccupation()));
        list.add(new UserProInfo(
                R.string.lab_annual_income,
                PMDataID.SDItemDictionaryTypeINCOME.getId(),
                extraDetailInfo.getAnnualIncome()));
        list.add(new UserProInfo(
                R.string.lab_drinking,
                PMDataID.SDItemDictionaryTypeDRINKING.getId(),
                extraDetailInfo.getDrinking()));
        list.add(new UserProInfo(
                R.string.lab_smoking,
                PMDataID.SDItemDictionaryTypeSMOKING.getId(),
                extraDetailInfo.getSmoking()));
        list.add(new UserProInfo(
                R.string.lab_music,
                PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(),
                extraDetailInfo.getMusic()));
        list.add(new UserProInfo(
                R.string.lab_have_children,
                PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(),
                extraDetailInfo.getHaveChildren()));
        list.add(new UserProInfo(
                R.string.lab_want_children,
                PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId(),
                extraDetailInfo.getWantChildren()));
        list.add(new UserProInfo(
                R.string.lab_have_pets,
                PMDataID.SDItemDictionaryTypeHAVE_PETS.getId(),
                extraDetailInfo.getHavePets()));
        return this.getExtraType(list);
    }

    /**
     * Joins each field's readable text in list order with ", ". It skips empty raw values and
     * values that intExtraData cannot map, and adds the separator only once the buffer already
     * holds text. Example: three fields giving "A", nothing and "B" produce "A, B".
     */
    private String getExtraType(List<UserProInfo> list) {
        StringBuffer value = new StringBuffer();
        for (UserProInfo userProInfo : list) {
            if (!StringUtils.isEmpty(userProInfo.getValue())) {
                String str = this.intExtraData(userProInfo.getValue(), userProInfo.getDataID());
                if (StringUtils.isEmpty(str)) {
                    continue;
                }
                // The decoration from descAppendStr applies to the whole mapped value of a field,
                // after its items have been joined.
                str = this.descAppendStr(str, userProInfo.getDataID());
                if (!StringUtils.isEmpty(value.toString())) {
                    str = ", " + str;
                }
                value.append(str);
            }
        }
        return value.toString();
    }

    /**
     * 描述拼接
     */
    private String descAppendStr(String str, int dataId) {
        // Wraps the joined text in a format string for languages, annual income and music only;
        // any other data id returns str unchanged.
        if (dataId == PMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            str = UIHelper.getString(R.string.lab_languages_append, str);
        } else if (dataId == PMDataID.SDItemDictionaryTypeINCOME.getId()) {
            str = UIHelper.getString(R.string.lab_annual_income_append, str);
        } else if (dataId == PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId()) {
            str = UIHelper.getString(R.string.lab_music_append, str);
        }
        return str;
    }

    /**
     * Maps a comma-separated list of dictionary ids to readable text. The dictionary JSON for
     * dataId is parsed into [label, id, optional third text] entries, and matches are collected in
     * dictionary order. Each match is then rendered and joined with a separator chosen by dataId.
     * A match shows its label unless the branch for its dataId substitutes the third text or a
     * format string.
     */
    private String intExtraData(String value, int dataId) {
        String[] values = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId);
        Type type = new TypeToken<List<List<String>>>() { }.getType();
        List<List<String>> array = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            List<String> one = array.get(i);
            String obj = one.get(1);
            String label = one.get(0);
            String dictionary = null;
            if (one.size() > 2) {
                dictionary = one.get(2);
            }
            MutableArray mutable = new MutableArray(obj, label, dictionary);
            for (String s : values) {
                if (obj.equals(s)) {
                    mutableArrays.add(mutable);
                }
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mutableArrays.size(); i++) {
            MutableArray mutable = mutableArrays.get(i);
            String str = mutable.getKey();
            String joinStr = ", ";
            // Height and age join their items with " - ". Example: matches A and B give "A - B".
            if (dataId == PMDataID.SDItemDictionaryTypeHEIGHT.getId() ||
                    dataId == PMDataID.SDItemDictionaryTypeAGE.getId()) {
                joinStr = " - ";
            } else if (dataId == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId() ||
                    dataId == PMDataID.SDItemDictionaryTypePERSONALITY.getId() ||
                    dataId == PMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
                // For these three types, the last item of three or more is joined with the lab_and
                // string instead of ", ", and that string supplies its own spacing. Example: A, B,
                // C give "A, B" + lab_and + "C". Two matches stay "A, B" because i >= 2 needs a
                // third item.
                if (i == mutableArrays.size() - 1 && i >= 2) {
                    joinStr = UIHelper.getString(R.string.lab_and);
                }
                // Living-with items show the entry's third text instead of its label.
                if (dataId == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()) {
                    str = mutable.getDictionary();
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId()) {
                // For this type and the ones below, one particular id, compared as a string
                // against getId(), gets a different format string from the other ids of the same
                // type.
                if ("-3".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_positive_and_append, str);
                } else {
                    str = UIHelper.getString(R.string.lab_positive_for_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeBODY_TYPE.getId()) {
                if ("2".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_body_type_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypePOLITICAL.getId()) {
                if ("32".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_political_beliefs_append, str);
                } else {
                    str = UIHelper.getString(R.string.lab_politics_beliefs_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeEYE_COLOR.getId()) {
                if ("128".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_eye_color_append, str);
                } else {
                    str = UIHelper.getString(R.string.lab_eye_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId()) {
                if ("256".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_hair_color_append, str);
                } else {
                    str = UIHelper.getString(R.string.lab_hair_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeETHNICITY.getId()) {
                if ("32".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_ethnicity_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeRELIGION.getId()) {
                if ("512".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_religion_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeEDUCATION.getId()) {
                if ("64".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_education_append, str);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeOCCUPATION.getId()) {
                // The matching occupation id is replaced by a fixed string that does not include
                // its label.
                if ("16384".equals(mutable.getId())) {
                    str = UIHelper.getString(R.string.lab_other_occupation_append);
                }
            } else if (dataId == PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId()) {
                // Having children, wanting children, pets, drinking and smoking all show each
                // entry's third text in place of its label.
                str = mutable.getDictionary();
            } else if (dataId == PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId()) {
                str = mutable.getDictionary();
            } else if (dataId == PMDataID.SDItemDictionaryTypeHAVE_PETS.getId()) {
                str = mutable.getDictionary();
            } else if (dataId == PMDataID.SDItemDictionaryTypeDRINKING.getId()) {
                str = mutable.getDictionary();
            } else if (dataId == PMDataID.SDItemDictionaryTypeSMOKING.getId()) {
                str = mutable.getDictionary();
            }
            // The separator goes before every item except when the buffer is still empty, so the
            // result never starts with a separator.
            if (!StringUtils.isEmpty(stringBuffer.toString())) {
                str = joinStr + str;
            }
            stringBuffer.append(str);
        }
        return stringBuffer.toString();
    }

    /**
     * Appends one basic-info line as a new TextView with a tinted left icon, item_10 side margins
     * and icon padding, and an item_15 top margin. It never removes views, so callers clear the
     * container first.
     */
    private void initBasicView(ExtraTypeInfo extraTypeInfo, ViewGroup contentVg) {
        int sideWidth = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int topMargin = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        TextView extraTypeTv = new TextView(App.mContext);
        Drawable drawable = getRenderingDrawable(extraTypeInfo.iconResId);
        extraTypeTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(sideWidth, topMargin, sideWidth, 0);
        extraTypeTv.setCompoundDrawablePadding(sideWidth);
        extraTypeTv.setText(extraTypeInfo.extraType);
        extraTypeTv.setTextColor(Color.BLACK);
        contentVg.addView(extraTypeTv);
        extraTypeTv.setTextSize(16);
        extraTypeTv.setLayoutParams(params);
    }

    /**
     * Fills the photo slot for position, found by tag, with the 300 crop and app_default_pic as
     * placeholder. A tap opens the viewer at position, which is the photo's album index because
     * slots are numbered by album index.
     */
    private void addPhotoView(AlbumInfo albumInfo, ViewGroup contentVg, List<AlbumInfo> albumInfos, int position) {
        View imageLayout = super.findViewByTag(contentVg, "match_card_item_image_" + position + "_layout", R.layout.card_general_container_item);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        imageLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout = imageLayout.findViewById(R.id.card_general_container_item_layout);
        ConstrainImageView imageView = super.findViewByImageView(linearLayout, R.id.match_card_item_image_iv);
        imageView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.weight = -1;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(params);
        setImageViewData(R.mipmap.app_default_pic, albumInfo.getCropUrl(300), imageView, albumInfos, position);
    }

    /**
     * Works like initBasicView but with the location icon and a bottom margin equal to the top
     * margin, so space is left below the last line of the section.
     */
    private void initAddressValueView(String addressValue, ViewGroup contentVg) {
        int sideWidth = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int topMargin = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        TextView addressValueTv = new TextView(App.mContext);
        Drawable drawable = getRenderingDrawable(R.mipmap.icon_location_info);
        addressValueTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(sideWidth, topMargin, sideWidth, topMargin);
        addressValueTv.setCompoundDrawablePadding(sideWidth);
        addressValueTv.setText(addressValue);
        addressValueTv.setTextColor(Color.BLACK);
        contentVg.addView(addressValueTv);
        addressValueTv.setTextSize(16);
        addressValueTv.setLayoutParams(params);
    }

    /**
     * Tints the icon with colorPrimary using SRC_ATOP, which keeps the icon's alpha shape and
     * paints its visible pixels in the theme color. A null drawable is returned untinted.
     */
    private Drawable getRenderingDrawable(int iconResId) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, iconResId);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * Loads imgUrl with a center-cropped placeholder and sets a click handler that opens
     * NetWorkResourceCheckActivity at index. The viewer receives getUrl() of every album entry,
     * collected at click time, not the cropped URLs used for the thumbnails.
     */
    private void setImageViewData(int defaultImg, String imgUrl, ImageView childImageView, List<AlbumInfo> albumInfos, int index) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defaultImg)
                .centerCrop();
        Glide.with(App.mContext).load(imgUrl).apply(requestOptions).into(childImageView);
        childImageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ArrayList<String> netResourceUrls = new ArrayList<>();
                Intent intent = new Intent(App.mContext, NetWorkResourceCheckActivity.class);
                for (AlbumInfo albumInfo : albumInfos) {
                    netResourceUrls.add(albumInfo.getUrl());
                }
                intent.putExtra("resourceUris", netResourceUrls);
                // FLAG_ACTIVITY_NEW_TASK lets the start go through App.mContext even when that
                // context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position", index);
                App.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Looked up once per card view in its constructor and kept in the view's tag by bindView.
     */
    protected static class ViewHolder {

        TextView ageTv;
        TextView nameTv;
        ImageView likeIv;
        ImageView nopeIv;
        View rightView;
        ScrollView scrollView;
        ViewGroup contentVg;

        public ViewHolder(View view) {
            ageTv = view.findViewById(R.id.match_card_item_age_tv);
            nameTv = view.findViewById(R.id.match_card_item_name_tv);
            likeIv = view.findViewById(R.id.match_card_item_like_iv);
            nopeIv = view.findViewById(R.id.match_card_item_nope_iv);
            rightView = view.findViewById(R.id.match_card_item_right_view);
            scrollView = view.findViewById(R.id.match_card_item_scroll_view);
            contentVg = view.findViewById(R.id.match_card_item_content_layout);
        }

        public TextView getNameTv() {
            return nameTv;
        }

        public TextView getAgeTv() {
            return ageTv;
        }

        public ViewGroup getContentVg() {
            return contentVg;
        }
    }

    /**
     * Icon resource and text for one basic-info line. The outer class reads the private fields
     * directly, which Java allows for nested classes.
     */
    static class ExtraTypeInfo {
        private int iconResId;
        private String extraType;

        public ExtraTypeInfo(int iconResId, String extraType) {
            this.iconResId = iconResId;
            this.extraType = extraType;
        }
    }

    /**
     * Fills the card header with the age from the birthday, the gender icon and background, the
     * nickname, and a VIP icon on the right. Passing 0 as the right drawable clears it, so a
     * recycled view loses the VIP icon of a previous profile. The menu listener is replaced on
     * each bind, so it acts on the current profile.
     */
    private void initBasicView(AppUserInfo appUserInfo, ViewHolder viewHolder) {
        int gender = appUserInfo.getGender();
        int dataId = PMDataID.SDItemDictionaryTypeGENDER.getId();
        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        int genderIconDrawable = Tools.getUserGenderIcon(gender, new int[]{dataId});
        int genderIconBgDrawable = Tools.getUserGenderIconBg(gender, new int[]{dataId});
        viewHolder.getAgeTv().setBackgroundResource(genderIconBgDrawable);
        viewHolder.getAgeTv().setCompoundDrawablesWithIntrinsicBounds(genderIconDrawable, 0, 0, 0);
        viewHolder.getAgeTv().setText(String.valueOf(age));
        viewHolder.getNameTv().setText(appUserInfo.getNickName());
        int vipDrawable = appUserInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0;
        viewHolder.getNameTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, vipDrawable, 0);
        // 处理右边区域
        viewHolder.rightView.setOnClickListener(new NoDoubleClickListener() {
            // Opens OperateSelectDialog, whose onBlock and onReport callbacks open the block or
            // report dialog for the profile captured in this bind.
            @Override
            public void onNoDoubleClick(View v) {
                OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
                operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(appUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(appUserInfo);
                    }
                });
                FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(operateSelectDialog, "operateSelectDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * 屏蔽用户
     */
    private void showBlockDialog(AppUserInfo appUserInfo) {
        // The dialog receives a title naming the user, a content text, and a serializable
        // UserRelatedInfo for its two buttons: button 1 is block in colorPrimary and button 2 is
        // cancel in colorC5C5C5. MyUserRelatedListener maps button 1 to the block request and
        // button 2 to a plain dismiss.
        UserRelatedDialog userRelatedDialog = new UserRelatedDialog();
        userRelatedDialog.setUserRelatedListener(new MyUserRelatedListener(fragmentActivity, appUserInfo.getUserId()));
        Bundle bundle = new Bundle();
        bundle.putString("title", UIHelper.getString(R.string.lab_block_title, appUserInfo.getNickName()));
        bundle.putString("content", UIHelper.getString(R.string.lab_block_content));
        UserRelatedInfo userRelatedInfo = new UserRelatedInfo();
        userRelatedInfo.setButTxtColor1(R.color.colorPrimary);
        userRelatedInfo.setButTxt1(UIHelper.getString(R.string.lab_block));
        userRelatedInfo.setButBgResId1(R.drawable.android_theme_hollow_ripple_circle_style);
        userRelatedInfo.setButTxtColor2(R.color.colorC5C5C5);
        userRelatedInfo.setButTxt2(UIHelper.getString(R.string.lab_cancel));
        userRelatedInfo.setButBgResId2(R.drawable.android_c5c5c5_hollow_ripple_circle_style);
        bundle.putSerializable("userRelatedInfo", userRelatedInfo);
        userRelatedDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(userRelatedDialog, "userRelatedDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 举报用户
     */
    private void showReportDialog(AppUserInfo appUserInfo) {
        // Passes the user id both as the "userId" argument and to MyUserReportListener; the reason
        // picked in the dialog arrives later through userReportClick.
        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setUserReportListener(new MyUserReportListener(fragmentActivity, appUserInfo.getUserId()));
        Bundle bundle = new Bundle();
        bundle.putString("userId", appUserInfo.getUserId());
        reportDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(reportDialog, "reportDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Attaches itself to a new UserPresenter as its IBaseView, so the result of blockUser comes
     * back through findDataCallBack. getMyActivity returns the activity passed in.
     */
    public class MyUserRelatedListener implements UserRelatedDialog.UserRelatedListener, IBaseView {

        private UserPresenter mPresenter;
        private FragmentActivity mActivity;
        private String userId;

        public MyUserRelatedListener(FragmentActivity activity, String requestUserId) {
            this.mPresenter = new UserPresenter();
            this.mActivity = activity;
            this.mPresenter.attach(this);
            userId = requestUserId;
        }

        @Override
        public FragmentActivity getMyActivity() {
            return mActivity;
        }

        /**
         * Success needs both isSuccess() and code 200. On success, the string form of data becomes
         * the value of MainTabType.Card, is posted as a one-element array through EventBusManager,
         * and is used to remove the conversation, followed by a success toast. Any other result
         * shows a toast built from the result and network_request_failed.
         */
        @Override
        public void findDataCallBack(Result result, Object data) {
            if (result.isSuccess() && result.getCode() == 200) {
                MainTabType mainTabType = MainTabType.Card;
                mainTabType.setValue(data.toString());
                EventBusManager.Instance().post(new MainTabType[] {mainTabType});
                Tools.removeConversation(data.toString());
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }

        /**
         * The dialog is dismissed before the request is sent, so it closes whatever the outcome;
         * the block result arrives later in findDataCallBack.
         */
        @Override
        public void operateBt1Click(DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
            mPresenter.blockUser(userId, true);
        }

        /**
         * Button 2 only dismisses the dialog and sends no request.
         */
        @Override
        public void operateBt2Click(DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Uses the same presenter wiring and result handling as MyUserRelatedListener, but the request
     * is reportUser with the reason chosen in the dialog.
     */
    public class MyUserReportListener implements ReportDialog.UserReportListener, IBaseView {

        private UserPresenter mPresenter;
        private FragmentActivity mActivity;
        private String userId;

        public MyUserReportListener(FragmentActivity activity, String requestUserId) {
            this.mPresenter = new UserPresenter();
            this.mActivity = activity;
            this.mPresenter.attach(this);
            userId = requestUserId;
        }

        @Override
        public FragmentActivity getMyActivity() {
            return mActivity;
        }

        @Override
        public void findDataCallBack(Result result, Object data) {
            if (result.isSuccess() && result.getCode() == 200) {
                MainTabType mainTabType = MainTabType.Card;
                mainTabType.setValue(data.toString());
                EventBusManager.Instance().post(new MainTabType[] {mainTabType});
                Tools.removeConversation(data.toString());
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }

        /**
         * Dismisses first, then sends the report for the stored user id with the chosen reason.
         */
        @Override
        public void userReportClick(DialogFragment dialogFragment, String reason) {
            dialogFragment.dismissAllowingStateLoss();
            mPresenter.reportUser(userId, reason, true);
        }
    }

    /**
     * Created for each new SupportMapFragment with the location pair of the bind that added it. If
     * the card is rebound before the map is ready, the first drawing still uses that pair.
     */
    class OnCardMapReadyCallback implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

        private View containerView;
        private ConvergeLocationInfo convergeLocInfo;

        public OnCardMapReadyCallback(View view, ConvergeLocationInfo convergeLocationInfo) {
            convergeLocInfo = convergeLocationInfo;
            containerView = view;
        }

        /**
         * Stores the map in the container's tag so later binds of this card redraw it without
         * adding another fragment. It then draws both markers and turns off zoom and scroll
         * gestures.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            containerView.setTag(googleMap);
            googleMap.setOnMarkerClickListener(this);
            setGoogleMapData(googleMap, convergeLocInfo);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
        }

        /**
         * Returning true consumes the click, so Google Maps skips its default of centering on the
         * marker and showing an info window; a marker tap does nothing.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            return true;
        }
    }

}
