/*
 * Shows a member's profile card. The user id and optional extras come from the launching URI, and
 * UserPresenter is asked for the profile. When findDataCallBack receives the JSON, it fills the
 * header and rebuilds a vertical list of cards in contentLayout: photos, a contact card, a details
 * card, question cards, an interests card and, when both users are close enough, a map with both
 * avatars, appended in a fixed interleaved order. Click and event handlers check the parsed
 * userDetailInfo first, so none acts before a load succeeds. Block and report go through dialogs
 * to the presenter, and a success or a matching bus event closes the screen.
 */
package com.ixvarex.meetup.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.zentafen.library.activity.BaseMvpActivity;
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
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ConstrainImageView;
import com.zentafen.library.view.EmptyRelativeView;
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
import com.ixvarex.meetup.utils.Tools;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看用户信息页面
 */
public class UserVisitingCardActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView,
        EmptyRelativeView.FailedListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener{

    /**
     * Id of the profile being shown, read from the launch URI; failedClick reuses it to retry the
     * same load.
     */
    private String userId;
    /**
     * When this is non-empty after the profile loads, the animation plays from the cache or is
     * fetched first; see the end of setOtherUserData.
     */
    private String svgaUrl;//礼物动画地址
    /**
     * Kept as text from the URI and parsed to an int only when the hi button opens SayHiActivity;
     * when it is null or empty the extra is left out.
     */
    private String position;
    private View rightView;
    private ImageButton hiMsgOperateIb;
    private TextView headerTv, userAgeTv;
    private LinearLayout contentLayout;
    private EmptyRelativeView emptyView;
    /**
     * Null until a successful findUserDetail response is parsed; onDelayClick and both event
     * handlers do nothing while it is null.
     */
    private UserDetailInfo userDetailInfo;
    /**
     * True when the shown id equals the signed-in user's id. It hides the menu and hi button,
     * suppresses the map card, and is passed to each contact click listener.
     */
    private boolean isMe = false;
    /**
     * Set just before the map card is added and read in onMapReady, which returns early while it
     * is null, so this assignment must come before the map fragment is created.
     */
    private ConvergeLocationInfo convergeLocInfo;//公共地址相关信息

    /**
     * Without a session token the app is sent back through exitAppStartSplash and false is
     * returned before any layout is set.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        if(StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
            ((App)App.mContext).exitAppStartSplash();
            return false;
        }
        super.setContentView(R.layout.activity_user_visiting_card);
        return true;
    }

    @Override
    protected void initViews() {
        // All launch parameters are query parameters of the intent's data URI, and a missing one
        // comes back null. nickName fills the header title, and setHeaderViewData later changes
        // only the title's VIP drawable, never its text.
        Uri uri = super.getIntent().getData();
        userId = uri.getQueryParameter("userId");
        svgaUrl = uri.getQueryParameter("svgaUrl");
        position = uri.getQueryParameter("position");
        String nickName = uri.getQueryParameter("nickName");
        headerTv  = super.findViewById(R.id.header_layout_content_tv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        userAgeTv = super.findViewById(R.id.activity_user_visiting_card_age_tv);
        hiMsgOperateIb = super.findViewById(R.id.activity_user_visiting_card_hi_operate_ib);
        contentLayout = super.findViewById(R.id.activity_user_visiting_card_content_layout);
        emptyView = super.findViewById(R.id.activity_user_visiting_card_empty_interaction_view);
        // If userId is null, equals returns false, so isMe stays false.
        isMe = AppUserManager.Instance().getBaseUserInfo().getUserId().equals(userId);
        rightView.setVisibility(isMe ? View.GONE:View.VISIBLE);
        headerTv.setText(nickName);
        // Starts the request at once; the response arrives in findDataCallBack under the
        // findUserDetail tag.
        loadData(userId);
    }

    /**
     * Decorates the header and the age badge from the base profile: a VIP icon at the end of the
     * title when vipFlag is set, and a gender-specific icon and background around the age, which
     * is computed from the birthday.
     */
    private void setHeaderViewData(AppUserInfo appUserInfo) {
        int gender = appUserInfo.getGender();
        boolean isVip = appUserInfo.isVipFlag();
        int dataType = PMDataID.SDItemDictionaryTypeGENDER.getId();

        // A resource id of 0 clears that drawable slot, so a non-VIP user gets no end icon and a
        // stale icon is removed.
        headerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVip ? R.mipmap.icon_vip_medium : 0, 0);
        // Both gender lookups pass the gender dictionary id in a one-element array; the gender
        // avatars further down use the same pair of arguments.
        int genderIconId = Tools.getUserGenderIcon(gender, new int[]{dataType});
        int genderIconBgId = Tools.getUserGenderIconBg(gender, new int[]{dataType});
        userAgeTv.setBackgroundResource(genderIconBgId);
        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        userAgeTv.setCompoundDrawablesWithIntrinsicBounds(genderIconId, 0, 0, 0);
        userAgeTv.setText(String.valueOf(age));
    }

    /**
     * Loads a drawable and tints it with colorPrimary using SRC_ATOP, which recolors the
     * drawable's non-transparent pixels and keeps its alpha shape. If getDrawable returns null,
     * the null is handed to setCompoundDrawablesWithIntrinsicBounds and the row has no icon.
     */
    private Drawable getRenderingDrawable(int rId) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, rId);
        if(drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * Rebuilds the whole card list for one loaded profile. photoStartIndex and questionStartIndex
     * hold the index of the last photo or question already placed, starting at -1 for none, and
     * each section that places one advances it with a pre-increment. Example with five photos,
     * three questions, details, interests and no contacts: photo 0, details, photo 1, question 0,
     * photo 2, interests, photo 3, then question 1, photo 4, question 2.
     */
    private void setOtherUserData(UserDetailInfo userDetailInfo) {
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        ExtraDetailInfo extraDetailInfo = userDetailInfo.getExtraDetailInfo();
        ExtraIntroduceInfo extraIntroduceInfo = userDetailInfo.getExtraIntroduceInfo();
        // filterQuestionInfos accepts a null introduce block and then returns an empty list.
        List<QuestionInfo> questionInfos = filterQuestionInfos(extraIntroduceInfo);
        ArrayList<ProfileContactInfo> contactInfoList = userDetailInfo.getContactDetailList();

        // A null album is replaced by an empty list so the size checks below can run; every photo
        // index below is checked against this list's size before use.
        if(albumInfos == null) {
            albumInfos = new ArrayList<>();
        }
        // Empty unless the app configuration enables contacts and the profile has a contact list;
        // when it is empty the contact card is skipped.
        SparseArray<ProfileContactInfo> sparseArray = getContactInfos(contactInfoList);

        // The icon and the Boolean tag both mirror isSayHi, so a user already greeted shows the
        // message icon.
        hiMsgOperateIb.setImageResource(userDetailInfo.isSayHi() ? R.mipmap.icon_message : R.mipmap.icon_say_hi);
        hiMsgOperateIb.setVisibility(isMe ? View.GONE : View.VISIBLE);
        hiMsgOperateIb.setTag(userDetailInfo.isSayHi());
        // Clearing first means each call builds the list from empty instead of appending to an
        // earlier one.
        contentLayout.removeAllViews();
        int photoStartIndex = -1;
        // The first album photo opens the list. It is shown at crop size 300 with the gender's
        // large avatar as its placeholder and claims index 0.
        if(albumInfos.size() > 0) {
            AlbumInfo albumInfo = albumInfos.get(0);
            // Inflated without a parent, so the view has no layout params until addView gives it
            // LinearLayout's default ones; that is why addView comes before the cast to
            // LinearLayout.LayoutParams.
            View albumView = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
            contentLayout.addView(albumView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumView.getLayoutParams();
            // Side and top margins of item_10; every later card uses item_15 on top instead.
            layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
            albumView.setLayoutParams(layoutParams);

            ViewGroup cardLayout = albumView.findViewById(R.id.card_general_container_item_layout);
            ConstrainImageView imageView = new ConstrainImageView(App.mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cardLayout.addView(imageView);

            // The cast requires card_general_container_item_layout to be a LinearLayout, even
            // though it is held as a ViewGroup here. WRAP_CONTENT makes the height follow the image.
            LinearLayout.LayoutParams layoutImgParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutImgParams.weight = -1;
            layoutImgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(layoutImgParams);

            int gender = appUserInfo.getGender();
            int dataType = PMDataID.SDItemDictionaryTypeGENDER.getId();

            imageView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            // Index 0 is passed so that tapping this image opens the full-album viewer at the
            // first photo.
            setImageViewData(com.zentafen.library.utils.Tools.getUserGenderAvatarBigImg(gender, new int[]{dataType}), albumInfo.getCropUrl(300), imageView, albumInfos, 0);

            // Marks photo 0 as used; without this the next section would show the first photo
            // again.
            photoStartIndex = 0;
        }

        // The contact card sits right under the first photo, or at the top when there are no
        // photos.
        if(sparseArray.size() > 0) { //添加联系方式
            addContactView(sparseArray, contentLayout, appUserInfo.getNickName());
        }
        // The address joins country, state and city names. A profile whose state is 1 shows the
        // address returned by getVestParallelAddress instead, the same substitution the map card
        // makes.
        String address = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        if(appUserInfo.getState() == 1) {
            address = com.zentafen.library.utils.Tools.getVestParallelAddress();
        }
        // The details card is built when any of the four groups has text or an address exists. It
        // has one row per group in fixed order, with the address row last.
        List<ExtraTypeInfo> extraTypeInfos = getExtraTypes(extraDetailInfo);
        if(extraTypeInfos.size() > 0 || !StringUtils.isEmpty(address)) {
            View extraView = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
            contentLayout.addView(extraView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) extraView.getLayoutParams();
            layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                    App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
            extraView.setLayoutParams(layoutParams);
            LinearLayout layout = extraView.findViewById(R.id.card_general_container_item_layout);
            for(ExtraTypeInfo extraTypeInfo:extraTypeInfos) {
                initBasicView(extraTypeInfo, layout);
            }
            if(!StringUtils.isEmpty(address)) {
                initAddressValueView(address, layout);
            }
            // Java evaluates the arguments left to right, so get(photoStartIndex + 1) runs before
            // ++photoStartIndex and both refer to the same index. Example: after photo 0, this
            // places photo 1 and passes index 1.
            if(albumInfos.size() > photoStartIndex + 1) {
                addPhotoView(albumInfos.get(photoStartIndex + 1), contentLayout, albumInfos, ++photoStartIndex);
            }
        }

        // Uses the same convention as photoStartIndex, with -1 meaning none placed. The first
        // question always follows the details section, followed by a photo if any remain.
        int questionStartIndex = -1;
        if(questionInfos.size() > 0) {
            addQuestionView(questionInfos.get(++questionStartIndex), contentLayout);
            if(albumInfos.size() > photoStartIndex + 1) {
                addPhotoView(albumInfos.get(++photoStartIndex), contentLayout, albumInfos, photoStartIndex);
            }
        }

        // findMutableArray maps the comma-separated interest ids to dictionary labels; if none of
        // the ids match, neither the interests card nor its following photo is added.
        String interest = extraDetailInfo.getInterest();
        if(!StringUtils.isEmpty(interest)) {
            List<MutableArray> data = findMutableArray(PMDataID.SDItemDictionaryTypeINTEREST.getId(), interest);
            if(data.size() > 0) {
                addInterestsValue(data, contentLayout);
                if(albumInfos.size() > photoStartIndex + 1) {
                    addPhotoView(albumInfos.get(++photoStartIndex), contentLayout, albumInfos, photoStartIndex);
                }
            }
        }

        // Counts of questions and photos not yet placed after the fixed sections. Example: three
        // questions with one placed gives questionLen = 3 - (0 + 1) = 2; five photos with four
        // placed gives photoLen = 5 - (3 + 1) = 1.
        int questionLen = questionInfos.size() - (questionStartIndex + 1);
        int photoLen = albumInfos != null ? (albumInfos.size() - (photoStartIndex + 1)) : 0;
        //只剩图片时,全部加入图片
        if(photoLen > 0 && questionLen<1) {
            for(int j = 0; j < photoLen; j++) {
                addPhotoView(albumInfos.get(++photoStartIndex), contentLayout, albumInfos, photoStartIndex);
            }
        }else if(questionLen > 0 && photoLen<1) {
            //只剩问题时,全部加入问题
            for(int j = 0; j < questionLen; j++) {
                addQuestionView(questionInfos.get(++questionStartIndex), contentLayout);
            }
        }else if(questionLen>0 && photoLen>0) { //有图片也有问题,两部分一一对应穿插着加入
            // Alternates a question and a photo minLen times, and on the last pass appends the
            // rest of the longer list. With questionLen 1 and photoLen 3 the output is question,
            // photo, photo, photo; with equal lengths nothing extra is appended.
            int minLen = Math.min(questionLen, photoLen);
            for(int k=0;k<minLen;k++) {
                addQuestionView(questionInfos.get(++questionStartIndex), contentLayout);
                addPhotoView(albumInfos.get(++photoStartIndex), contentLayout, albumInfos, photoStartIndex);
                if(k == minLen-1) {
                    if(minLen < questionLen) {
                        // j starts at k + 1, which equals minLen here, so exactly questionLen -
                        // minLen more questions are added; the photo loop below works the same
                        // way.
                        for(int j = k+1; j < questionLen; j++) {
                            addQuestionView(questionInfos.get(++questionStartIndex), contentLayout);
                        }
                    }else if(minLen < photoLen) {
                        for(int j = k+1; j < photoLen; j++) {
                            addPhotoView(albumInfos.get(++photoStartIndex), contentLayout, albumInfos, photoStartIndex);
                        }
                    }
                }
            }
        }

        // The map appears only on someone else's profile when both users have coordinates within
        // the distance limit. Otherwise a blank view item_128 high is appended as the last child.
        BaseUserInfo myUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if(!isMe && isShowGoogleMap(myUserInfo, appUserInfo)) {
            // Stored before the map fragment is created, because onMapReady reads both users from
            // this object.
            convergeLocInfo = new ConvergeLocationInfo(myUserInfo, appUserInfo);
            addNearConvergeMapView(contentLayout, appUserInfo);
        }else{
            View view = new View(App.mContext);
            contentLayout.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = -1;
            layoutParams.height = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_128);
            view.setLayoutParams(layoutParams);
        }

        // A non-empty svgaUrl starts gift playback once the cards are built. A cached file plays
        // at once; otherwise AsyncGiftCache fetches it, and playback starts in its callback only
        // if an existing file comes back.
        if(!StringUtils.isEmpty(svgaUrl)) {
            File svgaFile = getGiftFile(svgaUrl);
            if(svgaFile.exists()) {
                String fileNameFull = svgaFile.getName();
                // Playback is requested by the file name without its extension: a cached file
                // named abc.svga sends abc to the route.
                String fileName = fileNameFull.substring(0, fileNameFull.lastIndexOf("."));
                ARouter.getInstance().build("/interact/GiftPlayActivity").
                        withString("svgaName",fileName).navigation();
            }else{//缓存文件
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the fetch run alongside other
                // AsyncTasks instead of waiting on the default serial executor.
                new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                    @Override
                    public void onPostExecute(File file) {
                        if(file != null && file.exists()) {
                            String fileNameFull = file.getName();
                            String fileName = fileNameFull.substring(0, fileNameFull.lastIndexOf("."));
                            ARouter.getInstance().build("/interact/GiftPlayActivity").
                                    withString("svgaName",fileName).navigation();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, svgaUrl);
            }
        }
    }

    /**
     * Indexes the contact list by its type id. It returns an empty array when the configuration is
     * missing, contacts are disabled, or the list is null; when two entries share a type, put
     * keeps the later one.
     */
    private SparseArray<ProfileContactInfo> getContactInfos(ArrayList<ProfileContactInfo> contactInfoList) {
        AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        SparseArray<ProfileContactInfo> sparseArray = new SparseArray<>();
        if(configInfo != null && configInfo.isContactFlag() && contactInfoList != null) {
            for (ProfileContactInfo contactInfo : contactInfoList) {//转换为集合
                sparseArray.put(contactInfo.getType(), contactInfo);
            }
        }
        return sparseArray;
    }

    /**
     * Appends a card with a bold 18sp title and the four-icon contact row. Each icon gets a
     * ContactClickListener bound to its own contact type plus the whole type-to-contact map, the
     * nickname and isMe, so the listener looks up its entry itself.
     */
    private void addContactView(SparseArray<ProfileContactInfo> infoSparseArray, ViewGroup parent, String nickName) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        view.setLayoutParams(layoutParams);
        LinearLayout layout =  view.findViewById(R.id.card_general_container_item_layout);

        // Inflated without a parent; the params built here replace the defaults that addView
        // assigns, which is why setLayoutParams follows addView.
        TextView textView = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20), 0);
        textView.setText(R.string.lab_my_contacts);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        layout.addView(textView);
        textView.setLayoutParams(layoutParams2);

        View contactLayoutView = LayoutInflater.from(App.mContext).inflate(R.layout.me_contact_item, null);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView lineIv = contactLayoutView.findViewById(R.id.me_header_item_contact_line_iv);
        ImageView facebookIv = contactLayoutView.findViewById(R.id.me_header_item_contact_facebook_iv);
        ImageView whatsappIv = contactLayoutView.findViewById(R.id.me_header_item_contact_whatsapp_iv);
        ImageView instagramIv = contactLayoutView.findViewById(R.id.me_header_item_contact_instagram_iv);

        lineIv.setOnClickListener(new ContactClickListener(infoSparseArray, ContactDataID.ConfigConnectTypeLine, nickName, isMe, this));
        facebookIv.setOnClickListener(new ContactClickListener(infoSparseArray, ContactDataID.ConfigConnectTypeFacebook, nickName, isMe, this));
        whatsappIv.setOnClickListener(new ContactClickListener(infoSparseArray, ContactDataID.ConfigConnectTypeWhatsapp, nickName, isMe, this));
        instagramIv.setOnClickListener(new ContactClickListener(infoSparseArray, ContactDataID.ConfigConnectTypeInstagram, nickName, isMe, this));

        // The contact row has item_20 margins on the sides and top and a larger item_35 bottom
        // margin that closes the card.
        layoutParams3.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));
        layout.addView(contactLayoutView);
        contactLayoutView.setLayoutParams(layoutParams3);
    }

    /**
     * Picks a tint for one contact type: transparent when the profile has a non-empty value for
     * that type, color99000000 otherwise. A missing type and an empty value both count as absent.
     */
    private ColorStateList getColorTint(SparseArray<ProfileContactInfo> infoSparseArray, ContactDataID contactDataID) {
        ProfileContactInfo info = infoSparseArray.get(contactDataID.getId());
        boolean isHave = info != null && !StringUtils.isEmpty(info.getValue());
        return ColorStateList.valueOf(ContextCompat.getColor(App.mContext, isHave ? android.R.color.transparent:R.color.color99000000));
    }

    /**
     * Derives the cache path for a gift animation. The file sits under cacheDir/svga and is named
     * with the MD5 of the full URL plus the extension after the URL's last dot; for a URL ending
     * in gift.svga that is <cache>/svga/<md5 of URL>.svga.
     */
    private File getGiftFile(String svgaUrl) {
        String giftFileName = com.zentafen.library.utils.Tools.md5(svgaUrl);
        String giftFileSuffix = svgaUrl.substring(svgaUrl.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File giftFileCache = new File(cachePath, "/svga/");
        return new File(giftFileCache, giftFileName + giftFileSuffix);
    }

    /**是否显示地图并展示公共距离*/
    private boolean isShowGoogleMap(BaseUserInfo myUserInfo, BaseUserInfo objUserInfo) {
        // Both users must have non-zero coordinates before any distance is computed; otherwise the
        // map is not shown.
        boolean isShow = false;
        if(isHaveLocation(myUserInfo) && isHaveLocation(objUserInfo)) {
            // Arguments go in longitude-then-latitude order for each user, unlike the LatLng
            // constructors in onMapReady. The result is compared with 500 * 1000 = 500000 in
            // getDistance's own unit.
            double distance = com.zentafen.library.utils.Tools.getDistance(myUserInfo.getLongitude(), myUserInfo.getLatitude(),
                    objUserInfo.getLongitude(), objUserInfo.getLatitude());
            UIHelper.log("google map distance = " + distance);
            isShow =  distance < 500 * 1000;//距离相差小于500km
        }
        return isShow;
    }

    /**
     * A coordinate of exactly 0 on either axis counts as no location.
     */
    private boolean isHaveLocation(LocationInfo locationInfo) {
        return locationInfo.getLatitude() != 0 && locationInfo.getLongitude() != 0;
    }

    /**
     * Appends the map card. A fresh SupportMapFragment is added into card_map_item_container, the
     * shown user's nickname and address fill the text views, and getMapAsync later calls
     * onMapReady on this activity.
     */
    private void addNearConvergeMapView(ViewGroup viewGroup, BaseUserInfo userInfo) {
        String address = UIHelper.getLocationParallelStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_item, null);
        TextView addressTv = view.findViewById(R.id.card_map_item_address_tv);
        TextView nickTv = view.findViewById(R.id.card_map_item_nick_tv);

        // Same state-1 address substitution as in the details card.
        if(userInfo.getState() == 1) {
            address = com.zentafen.library.utils.Tools.getVestParallelAddress();
        }
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commit only schedules the transaction, and the card holding the container is added to
        // the hierarchy later in this same call, so the container exists when the transaction
        // runs. commitAllowingStateLoss avoids the exception a plain commit throws after the state
        // is saved.
        fragmentTransaction.add(R.id.card_map_item_container, mapFragment).commitAllowingStateLoss();
        mapFragment.getMapAsync(this);

        nickTv.setText(userInfo.getNickName());

        viewGroup.addView(view);
        addressTv.setText(address);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Returns when no user pair was stored. Otherwise it locks zoom and pan, places both users
        // as avatar markers, and fits the camera to the two points; any exception is logged and
        // the map is left as it is.
        if(convergeLocInfo == null) return;
        try {
            // Marker clicks go to onMarkerClick, which consumes them.
            googleMap.setOnMarkerClickListener(this);

            googleMap.getUiSettings().setZoomGesturesEnabled(false);// 禁用缩放手势
            googleMap.getUiSettings().setScrollGesturesEnabled(false);// 禁用拖动手势
            BaseUserInfo myUserInfo = convergeLocInfo.getMyUser();
            BaseUserInfo objUserInfo = convergeLocInfo.getObjUser();

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            LatLng myLatlng = new LatLng(myUserInfo.getLatitude(), myUserInfo.getLongitude());
            LatLng objLatlng = new LatLng(objUserInfo.getLatitude(), objUserInfo.getLongitude());
            // Both markers start with the default gender avatars, drawn synchronously;
            // asyncFillMarker swaps in the real photos when they load.
            Marker myMarker = googleMap.addMarker(getUserMarkerOptions(myUserInfo, myLatlng));
            Marker objMarker = googleMap.addMarker(getUserMarkerOptions(objUserInfo, objLatlng));

            asyncFillMarker(myMarker, myUserInfo);
            asyncFillMarker(objMarker, objUserInfo);

            // The bounds span exactly the two users' points.
            LatLngBounds.Builder latlngBounds = new LatLngBounds.Builder();
            latlngBounds.include(myLatlng).include(objLatlng);
            LatLngBounds bounds = latlngBounds.build();

            // mapWidth is the map's width in pixels: the screen width less the
            // two item_10 side margins of the card. For example, a 1080px screen with 30px margins
            // gives 1020.
            int mapWidth = screenWidth - App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10)*2;
            // The newLatLngBounds variant with explicit width and height can be used before the
            // map view is laid out. The height is 1.6 times the width and the padding 0.35 times
            // it, so a mapWidth of 1020 gives a 1020 by 1632 box with 357 pixels of padding.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, (int)(mapWidth * 1.6f), (int)(mapWidth * 0.35f)));
        }catch (Exception ex) {
            UIHelper.log("google map error = " + ex.getMessage());
        }
    }

    /**
     * 获取默认的用户头像
     *
     * @param userInfo 用户信息
     * @return 头像
     */
    private int getDefaultUserAvatar(BaseUserInfo userInfo) {
        // Uses the same gender dictionary lookup as the header but returns the circular avatar
        // resource, which also serves as the placeholder in asyncFillMarker.
        int pDataId = PMDataID.SDItemDictionaryTypeGENDER.getId();
        return com.zentafen.library.utils.Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), new int[]{pDataId});
    }

    /**获取用户在地图上的标记*/
    private MarkerOptions getUserMarkerOptions(BaseUserInfo userInfo, LatLng latLng) {
        // Builds the first marker by inflating the marker layout, setting the default avatar, and
        // turning the view into a bitmap, because a marker icon takes a bitmap descriptor, not a
        // view.
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        ImageView userIv = view.findViewById(R.id.card_map_marker_item_user_iv);
        userIv.setImageResource(getDefaultUserAvatar(userInfo));
        Bitmap bitmap = getViewBitmap(view);
        return new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Renders a detached view into a bitmap of its measured size. The screen's pixel counts are
     * passed straight to measure as specs; with no mode bits set they read as UNSPECIFIED, so the
     * view takes its content size, and the bitmap uses that measured width and height.
     */
    private Bitmap getViewBitmap(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 keeps the view's transparent areas transparent in the marker icon.
        Bitmap homeBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas homeCanvas = new Canvas(homeBitmap);
        view.draw(homeCanvas);
        return homeBitmap;
    }

    /**异步加载用户头像并更新标记图标*/
    private void asyncFillMarker(final Marker marker, BaseUserInfo userInfo) {
        // Inflates a view of its own rather than reusing the one behind the first icon. When Glide
        // delivers the circle-cropped crop at size 150, that view is turned into a bitmap again
        // and replaces the marker's icon; if the load fails, onResourceReady is not called and the
        // default icon stays.
        final View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_map_marker_item, null);
        final ImageView userIv = view.findViewById(R.id.card_map_marker_item_user_iv);
        int defImg = getDefaultUserAvatar(userInfo);
        RequestOptions options = new RequestOptions().placeholder(defImg).centerCrop().circleCrop();
        // The request goes through the application context, so it is not tied to this activity's
        // lifecycle and may finish after the screen closes.
        Glide.with(App.mContext).load(userInfo.getCropUrl(150)).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable realUserAvatar, @Nullable Transition<? super Drawable> transition) {
                userIv.setImageDrawable(realUserAvatar);
                Bitmap bitmap = getViewBitmap(view);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, which stops the map's default response of centering
        // on the marker and opening its info window.
        return true;
    }

    /**
     * Looks up the dictionary stored under dataId, parses it as a JSON list of string lists, and
     * keeps the entries whose id is among the comma-separated interestIds. Results follow
     * dictionary order, not the order of interestIds; an id repeated in interestIds adds its entry
     * twice; an empty interestIds gives an empty list.
     */
    private List<MutableArray> findMutableArray(int dataId, String interestIds) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId);
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds nested
        // lists of strings.
        Type it = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> dicList = new Gson().fromJson(keyValue.getValue(), it);
        List<MutableArray> data = new ArrayList<>();
        for (int j = 0; j < dicList.size(); j++) {
            List<String> subList = dicList.get(j);
            // Each dictionary row is read as label, id, then optional dictionary text, so every
            // row needs at least two items.
            String id = subList.get(1);
            String value = subList.get(0);
            String dictext = subList.size() > 2 ? subList.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, value, dictext);
            if(!StringUtils.isEmpty(interestIds)) {
                String[] array = interestIds.split(",");
                for(String idn:array) {
                    if(id.equals(idn)) {
                        data.add(mutableArray);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Appends a card with a bold 18sp title and a LabelsView showing each matched entry's key.
     */
    private void addInterestsValue(List<MutableArray> data, ViewGroup parent) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        view.setLayoutParams(layoutParams);
        LinearLayout layout =  view.findViewById(R.id.card_general_container_item_layout);

        TextView textView = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20), 0);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(R.string.lab_my_interests);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        layout.addView(textView);
        textView.setLayoutParams(layoutParams2);

        LabelsView labelsView = (LabelsView) LayoutInflater.from(App.mContext).inflate(R.layout.other_label_item, null);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0,
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));

        // The provider is called once per label: it sets the given label TextView to bold italic
        // and returns the text to show, here the entry's key.
        labelsView.setLabels(data, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                return data.getKey();
            }
        });

        layout.addView(labelsView);
        labelsView.setLayoutParams(layoutParams3);
    }

    /**
     * Appends one card with the question's content in bold 18sp and its answer below in bold
     * italic 32sp; the answer carries the item_35 bottom margin that closes the card.
     */
    private void addQuestionView(QuestionInfo questionInfo, ViewGroup parent) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        view.setLayoutParams(layoutParams);
        LinearLayout layout =  view.findViewById(R.id.card_general_container_item_layout);

        TextView questionCont = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20), 0);
        questionCont.setText(questionInfo.getContent());
        questionCont.setTypeface(null, Typeface.BOLD);
        questionCont.setTextColor(Color.BLACK);
        questionCont.setTextSize(18);
        layout.addView(questionCont);
        questionCont.setLayoutParams(layoutParams2);

        TextView answerCont = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        answerCont.setTypeface(null, Typeface.BOLD_ITALIC);
        layoutParams3.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0,
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));
        answerCont.setText(questionInfo.getAnswer());
        answerCont.setTextColor(Color.BLACK);
        answerCont.setTextSize(32);
        layout.addView(answerCont);
        answerCont.setLayoutParams(layoutParams3);
    }

    /**获取用户问题和答案的集合*/
    private List<QuestionInfo> filterQuestionInfos(ExtraIntroduceInfo extraIntroduceInfo) {
        // Turns the four free-text introduce fields into question entries and keeps only the
        // non-empty ones. The order is about me, headline, first date idea, then about my match,
        // which is also the order in which the card list shows them.
        List<QuestionInfo> questionInfos = new ArrayList<>();
        if(extraIntroduceInfo != null) {
            String aboutMe = extraIntroduceInfo.getAboutMe();
            String headLine = extraIntroduceInfo.getHeadLine();
            String aboutMyMatch = extraIntroduceInfo.getAboutMyMatch();
            String myFirstDateIdea = extraIntroduceInfo.getMyFirstDateIdea();

            if(!StringUtils.isEmpty(aboutMe)) {
                questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_about_me),
                        UIHelper.getString(R.string.lab_about_me_hint), aboutMe));
            }
            if(!StringUtils.isEmpty(headLine)) {
                questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_headline),
                        UIHelper.getString(R.string.lab_headline_hint), headLine));
            }
            if(!StringUtils.isEmpty(myFirstDateIdea)) {
                questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_my_first_date_idea),
                        UIHelper.getString(R.string.lab_my_first_date_idea_hint), myFirstDateIdea));
            }
            if(!StringUtils.isEmpty(aboutMyMatch)) {
                questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_about_my_match),
                        UIHelper.getString(R.string.lab_about_my_match_hint), aboutMyMatch));
            }
        }
        return questionInfos;
    }

    /**获取所有的类型*/
    private List<ExtraTypeInfo> getExtraTypes(ExtraDetailInfo extraDetailInfo) {
        // Builds up to four detail groups, each pairing a row icon with the joined text from
        // getExtraType1 to getExtraType4. A group with empty text is left out, so the result has
        // zero to four entries in fixed order.
        List<ExtraTypeInfo> extraTypeInfoList = new ArrayList<>();

        //基本信息
        String type1 = getExtraType1(extraDetailInfo);
        if(!StringUtils.isEmpty(type1)) {
            extraTypeInfoList.add(new ExtraTypeInfo(R.mipmap.icon_basic, type1));
        }

        String type2 = getExtraType2(extraDetailInfo);
        if(!StringUtils.isEmpty(type2)) {
            extraTypeInfoList.add(new ExtraTypeInfo(R.mipmap.icon_mingpian, type2));
        }

        String type3 = getExtraType3(extraDetailInfo);
        if(!StringUtils.isEmpty(type3)) {
            extraTypeInfoList.add(new ExtraTypeInfo(R.mipmap.iocn_safa, type3));
        }

        String type4 = getExtraType4(extraDetailInfo);
        if(!StringUtils.isEmpty(type4)) {
            extraTypeInfoList.add(new ExtraTypeInfo(R.mipmap.icon_xiuxian, type4));
        }
        return extraTypeInfoList;
    }

    /**
     * Living situation, then positive-for, joined by getExtraType.
     */
    private String getExtraType1(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfoList = new ArrayList<>();
        userProInfoList.add(new UserProInfo(R.string.lab_living_with,
                PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(), extraDetailInfo.getLivingWith()));
        userProInfoList.add(new UserProInfo(R.string.lab_been_positive_for,
                PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId(), extraDetailInfo.getPositiveFor()));
        return getExtraType(userProInfoList);
    }

    /**
     * Height, body type, eye color, hair color and personality, joined in this order.
     */
    private String getExtraType2(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfoList = new ArrayList<>();
        userProInfoList.add(new UserProInfo(R.string.lab_height,
                PMDataID.SDItemDictionaryTypeHEIGHT.getId(), extraDetailInfo.getHeight()));
        userProInfoList.add(new UserProInfo(R.string.lab_body_type,
                PMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), extraDetailInfo.getBodyType()));
        userProInfoList.add(new UserProInfo(R.string.lab_eye_color,
                PMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), extraDetailInfo.getEyeColor()));
        userProInfoList.add(new UserProInfo(R.string.lab_hair_color,
                PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), extraDetailInfo.getHairColor()));
        userProInfoList.add(new UserProInfo(R.string.lab_personality,
                PMDataID.SDItemDictionaryTypePERSONALITY.getId(), extraDetailInfo.getPersonality()));
        return getExtraType(userProInfoList);
    }

    /**
     * Languages, ethnicity, religion, education and political beliefs, joined in this order.
     */
    private String getExtraType3(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfoList = new ArrayList<>();
        userProInfoList.add(new UserProInfo(R.string.lab_languages,
                PMDataID.SDItemDictionaryTypeLANGUAGE.getId(), extraDetailInfo.getLanguages()));
        userProInfoList.add(new UserProInfo(R.string.lab_ethnicity,
                PMDataID.SDItemDictionaryTypeETHNICITY.getId(), extraDetailInfo.getEthnicity()));
        userProInfoList.add(new UserProInfo(R.string.lab_religion,
                PMDataID.SDItemDictionaryTypeRELIGION.getId(), extraDetailInfo.getReligion()));
        userProInfoList.add(new UserProInfo(R.string.lab_education,
                PMDataID.SDItemDictionaryTypeEDUCATION.getId(), extraDetailInfo.getEducation()));
        userProInfoList.add(new UserProInfo(R.string.lab_political_beliefs,
                PMDataID.SDItemDictionaryTypePOLITICAL.getId(), extraDetailInfo.getPoliticalBeliefs()));
        return getExtraType(userProInfoList);
    }

    /**
     * Occupation, income, drinking, smoking, music, then the two children fields and pets, joined
     * in this order.
     */
    private String getExtraType4(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfoList = new ArrayList<>();
        userProInfoList.add(new UserProInfo(R.string.lab_occupation,
                PMDataID.SDItemDictionaryTypeOCCUPATION.getId(), extraDetailInfo.getOccupation()));
        userProInfoList.add(new UserProInfo(R.string.lab_annual_income,
                PMDataID.SDItemDictionaryTypeINCOME.getId(), extraDetailInfo.getAnnualIncome()));

        userProInfoList.add(new UserProInfo(R.string.lab_drinking,
                PMDataID.SDItemDictionaryTypeDRINKING.getId(), extraDetailInfo.getDrinking()));
        userProInfoList.add(new UserProInfo(R.string.lab_smoking,
                PMDataID.SDItemDictionaryTypeSMOKING.getId(), extraDetailInfo.getSmoking()));

        userProInfoList.add(new UserProInfo(R.string.lab_music,
                PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), extraDetailInfo.getMusic()));

        userProInfoList.add(new UserProInfo(R.string.lab_have_children,
                PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), extraDetailInfo.getHaveChildren()));
        userProInfoList.add(new UserProInfo(R.string.lab_want_children,
                PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId(), extraDetailInfo.getWantChildren()));
        userProInfoList.add(new UserProInfo(R.string.lab_have_pets,
                PMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), extraDetailInfo.getHavePets()));
        return getExtraType(userProInfoList);
    }

    /**
     * Joins the resolved text of each property with ", ". A property is skipped when its raw value
     * is empty or when none of its ids resolve in the dictionary, so no stray separator appears.
     * Example: height resolving to A, an empty body type and eye color resolving to B give A, B.
     */
    private String getExtraType(List<UserProInfo> userProInfoList) {
        StringBuffer sb = new StringBuffer();
        for(UserProInfo userProInfo:userProInfoList) {
            if(!StringUtils.isEmpty(userProInfo.getValue())) {
                String descValue = intExtraData(userProInfo.getValue(), userProInfo.getDataID());
                if (StringUtils.isEmpty(descValue)) {
                    continue;
                }
                descValue = descAppendStr(descValue, userProInfo.getDataID());
                // The separator depends on the text built so far, not on the loop index, because
                // skipped properties must not count.
                if(!StringUtils.isEmpty(sb.toString())) {
                    descValue = ", " + descValue;
                }
                sb.append(descValue);
            }
        }
        return sb.toString();
    }

    /**
     * Only languages, income and music pass their whole resolved text into a format string; every
     * other property returns it unchanged.
     */
    private String descAppendStr(String descValue, int dataId) {
        if(dataId == PMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            return UIHelper.getString(R.string.lab_languages_append, descValue);
        }else if(dataId == PMDataID.SDItemDictionaryTypeINCOME.getId()) {
            return UIHelper.getString(R.string.lab_annual_income_append, descValue);
        }else if(dataId == PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId()) {
            return UIHelper.getString(R.string.lab_music_append, descValue);
        }
        return descValue;
    }

    /**
     * Turns a comma-separated list of ids from one dictionary into display text. Matches are
     * collected in dictionary order; each is then converted to text, with some dictionaries
     * formatting specific ids through their own string resources or using the dictionary text
     * instead of the label, and joined with a separator chosen per dictionary. If no id matches,
     * the result is an empty string.
     */
    private String intExtraData(String values, int dataId) {
        String[] ids = values.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId);
        Type it = new TypeToken<List<List<String>>>() {}.getType();
        // Uses the same dictionary format as findMutableArray; the dictionary is looked up and
        // parsed again on every call.
        List<List<String>> dicList = new Gson().fromJson(keyValue.getValue(), it);
        List<MutableArray> data = new ArrayList<>();
        for (int j = 0; j < dicList.size(); j++) {
            List<String> subList = dicList.get(j);
            String id = subList.get(1);
            String value = subList.get(0);
            String dictext = subList.size() > 2 ? subList.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, value, dictext);
            for(String idn:ids) {
                if(id.equals(idn)) {
                    data.add(mutableArray);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < data.size(); j++) {
            MutableArray array = data.get(j);
            String value = array.getKey();
            String separator = ", ";
            // Height and age are joined with " - ", so two height ids resolving to A and B read A
            // - B.
            if(dataId == PMDataID.SDItemDictionaryTypeHEIGHT.getId() || dataId == PMDataID.SDItemDictionaryTypeAGE.getId()) {
                separator = " - ";
            }else if(dataId == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()||
                    dataId == PMDataID.SDItemDictionaryTypePERSONALITY.getId() ||
                    dataId == PMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
                // For these three lists, only the last item of three or more uses the lab_and
                // string as its separator, so A, B, C reads A, B, then lab_and, then C; with two
                // items the separator stays ", ".
                if(j == data.size() - 1) {
                    if(j >= 2) {
                        separator = UIHelper.getString(R.string.lab_and);
                    }
                }
                // Living-with shows the entry's dictionary text instead of its label.
                if(dataId == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()) {
                    value =  array.getDictionary();
                }
            }else if(dataId == PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId()) {
                // In this branch and the ones below, one id, compared as a string, picks a
                // different format resource from the other ids of the same dictionary.
                if("-3".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_positive_and_append, value);
                }else{
                    value = UIHelper.getString(R.string.lab_positive_for_append, value);
                }
            }else if(dataId == PMDataID.SDItemDictionaryTypeBODY_TYPE.getId()) {
                if("2".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_body_type_append, value);
                }
            }else if(dataId == PMDataID.SDItemDictionaryTypePOLITICAL.getId()) {
                if("32".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_political_beliefs_append, value);
                }else{
                    value = UIHelper.getString(R.string.lab_politics_beliefs_append, value);
                }
            }else if(dataId == PMDataID.SDItemDictionaryTypeEYE_COLOR.getId()) {
                if("128".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_eye_color_append, value);
                }else{
                    value = UIHelper.getString(R.string.lab_eye_append, value);
                }
            }else if(dataId == PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId()) {
                if("256".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_hair_color_append, value);
                }else{
                    value = UIHelper.getString(R.string.lab_hair_append, value);
                }
            }
            else if(dataId == PMDataID.SDItemDictionaryTypeETHNICITY.getId()) {
                if("32".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_ethnicity_append, value);
                }
            }
            else if(dataId == PMDataID.SDItemDictionaryTypeRELIGION.getId()) {
                if("512".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_religion_append, value);
                }
            }
            else if(dataId == PMDataID.SDItemDictionaryTypeEDUCATION.getId()) {
                if("64".equals(array.getId())) {
                    value = UIHelper.getString(R.string.lab_education_append, value);
                }
            }
            else if(dataId == PMDataID.SDItemDictionaryTypeOCCUPATION.getId()) {
                if("16384".equals(array.getId())) {
                    // For this id the label is dropped and a fixed string shown in its place.
                    value = UIHelper.getString(R.string.lab_other_occupation_append);
                }
            }else if(dataId == PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId()) {
                // The children, pets, drinking and smoking branches all show the dictionary text
                // instead of the label.
                value = array.getDictionary();
            }else if(dataId == PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId()) {
                value = array.getDictionary();
            }else if(dataId == PMDataID.SDItemDictionaryTypeHAVE_PETS.getId()) {
                value = array.getDictionary();
            }else if(dataId == PMDataID.SDItemDictionaryTypeDRINKING.getId()) {
                value = array.getDictionary();
            }else if(dataId == PMDataID.SDItemDictionaryTypeSMOKING.getId()) {
                value = array.getDictionary();
            }
            // The separator is added only when text already exists, so the first item never starts
            // with one.
            if(!StringUtils.isEmpty(sb.toString())) {
                value = separator + value;
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * One details row: the group's icon tinted colorPrimary, followed by its text at 16sp.
     * spacing is item_10 and serves as both side margin and drawable padding.
     */
    private void initBasicView(ExtraTypeInfo extraTypeInfo, ViewGroup viewGroup) {
        // topMargin (item_15) separates consecutive rows; unlike the address row, these rows have
        // no bottom margin.
        int spacing =  App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int topMargin =  App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);

        TextView iconView = new TextView(App.mContext);
        iconView.setCompoundDrawablesWithIntrinsicBounds(getRenderingDrawable(extraTypeInfo.iconResId),
                null, null, null);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(spacing, topMargin, spacing, 0);
        iconView.setCompoundDrawablePadding(spacing);

        iconView.setText(extraTypeInfo.extraType);
        iconView.setTextColor(Color.BLACK);
        viewGroup.addView(iconView);
        iconView.setTextSize(16);
        iconView.setLayoutParams(layoutParams3);
    }

    /**
     * Appends a card with one album photo at crop size 300 and the generic picture placeholder.
     * index is the photo's position in albumInfos, where the viewer opens when the photo is
     * tapped.
     */
    private void addPhotoView(AlbumInfo albumInfo, ViewGroup parent, List<AlbumInfo> albumInfos, int index) {
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.card_general_container_item, null);
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0);
        view.setLayoutParams(layoutParams);
        LinearLayout cardLayout = view.findViewById(R.id.card_general_container_item_layout);
        ConstrainImageView avatarIv = new ConstrainImageView(App.mContext);
        avatarIv.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        avatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardLayout.addView(avatarIv);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) avatarIv.getLayoutParams();
        layoutParams1.weight = -1;
        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        avatarIv.setLayoutParams(layoutParams1);

        setImageViewData(R.mipmap.app_default_pic, albumInfo.getCropUrl(300), avatarIv, albumInfos, index);
    }

    /**
     * Laid out like the detail rows but with the tinted location icon and an item_15 bottom margin
     * that closes the details card.
     */
    private void initAddressValueView(String address, ViewGroup viewGroup) {
        int spacing =  App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int topMargin =  App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);

        TextView iconView = new TextView(App.mContext);
        iconView.setCompoundDrawablesWithIntrinsicBounds(getRenderingDrawable(R.mipmap.icon_location_info),
                null, null, null);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(spacing, topMargin, spacing, topMargin);
        iconView.setCompoundDrawablePadding(spacing);

        iconView.setText(address);
        iconView.setTextColor(Color.BLACK);
        viewGroup.addView(iconView);
        iconView.setTextSize(16);
        iconView.setLayoutParams(layoutParams3);
    }

    /**
     * Loads url into imageView with a center crop and the given placeholder, then makes the image
     * open the full album. The viewer gets every photo's full URL from getUrl, not the 300 crop,
     * plus index as its start position.
     */
    private void setImageViewData(int defaultImg, String url, ImageView imageView, List<AlbumInfo> albumInfos, int index) {
        RequestOptions options = new RequestOptions().placeholder(defaultImg).centerCrop();
        Glide.with(App.mContext).load(url).apply(options).into(imageView);

        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {//查看更多图片
                ArrayList<String> resourceUris = new ArrayList<>();
                Intent intent = new Intent(App.mContext, NetWorkResourceCheckActivity.class);
                for(AlbumInfo albumInfo:albumInfos) {
                    resourceUris.add(albumInfo.getUrl());
                }
                intent.putExtra("resourceUris", resourceUris);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, which has no task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position", index);
                App.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading state before the request; findDataCallBack later switches the empty view
     * to Complete or Failed.
     */
    private void loadData(String userId) {
        emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Loading);
        mPresenter.findUserDetail(userId, false);
    }

    @Override
    protected void initListener() {
        // Both views share the inherited clickListener, and onDelayClick branches on their ids.
        hiMsgOperateIb.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        emptyView.setFailedListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Every click is ignored until a profile has loaded.
        if(userDetailInfo != null) {
            AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
            if (v.getId() == R.id.header_layout_right_operate_view) {
                // The options dialog offers block and report, each of which opens a second dialog
                // for the shown user.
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
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Shown through a transaction with commitAllowingStateLoss, so opening it after
                // the state is saved does not throw.
                fragmentTransaction.add(operateSelectDialog, "operateSelectDialog");
                fragmentTransaction.commitAllowingStateLoss();
            } else if (v.getId() == R.id.activity_user_visiting_card_hi_operate_ib) {
                Intent intent = new Intent(this, SayHiActivity.class);
                intent.putExtra("isSayHi", userDetailInfo.isSayHi());
                intent.putExtra("appUserInfo", appUserInfo);
                // The position extra is added only when the URI supplied one, and the text must be
                // numeric for parseInt.
                if(!StringUtils.isEmpty(position)) {
                    intent.putExtra("position", Integer.parseInt(position));
                }
                super.startActivity(intent);
            }
        }
    }

    /**
     * Builds a two-button confirmation. The first button blocks through the presenter, whose
     * result returns tagged blockUser; the second only dismisses. Title, text and button styles
     * travel in the arguments bundle, with the button colors and backgrounds in a serializable
     * UserRelatedInfo.
     */
    private void showBlockDialog(AppUserInfo appUserInfo) {
        UserRelatedDialog userRelatedDialog = new UserRelatedDialog();
        userRelatedDialog.setUserRelatedListener(new UserRelatedDialog.UserRelatedListener() {
            @Override
            public void operateBt1Click(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                mPresenter.blockUser(appUserInfo.getUserId(), true);//block
            }

            @Override
            public void operateBt2Click(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }
        });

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
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(userRelatedDialog, "userRelatedDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The dialog gets the user id in its arguments and returns the chosen reportId, which goes to
     * the presenter; the result arrives tagged reportUser.
     */
    private void showReportDialog(AppUserInfo appUserInfo) {
        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setUserReportListener(new ReportDialog.UserReportListener() {
            @Override
            public void userReportClick(DialogFragment dialog, String reportId) {
                dialog.dismissAllowingStateLoss();
                mPresenter.reportUser(appUserInfo.getUserId(), reportId, true);//举报
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("userId", appUserInfo.getUserId());
        reportDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(reportDialog, "reportDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Block and report end the same way. On success, meaning isSuccess and code 200,
        // MainTabType.All carries object's text as a bus event, the conversation keyed by that
        // text is removed, a toast confirms, and the screen closes; on failure only a toast
        // appears.
        if("blockUser".equals(result.getTag()) || "reportUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                MainTabType mainTabType = MainTabType.All;
                // setValue changes the shared All constant itself, so the value stays attached to
                // it for any later reader until it is set again.
                mainTabType.setValue(object.toString());
                EventBusManager.Instance().post(new MainTabType[]{mainTabType});
                Tools.removeConversation(object.toString());
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            }else{
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }else{
            if (result.isSuccess() && result.getCode() == 200) {
                // The profile JSON in getData is parsed with Gson, and then the header and the
                // card list are built, in that order.
                if ("findUserDetail".equals(result.getTag())) {
                    emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Complete);
                    Type it = new TypeToken<UserDetailInfo>() {
                    }.getType();
                    userDetailInfo = new Gson().fromJson(result.getData(), it);
                    setHeaderViewData(userDetailInfo.getBaseInfo());
                    setOtherUserData(userDetailInfo);
                }
            }else{
                // A failure for any tag other than block and report shows the Failed state, whose
                // retry calls failedClick.
                emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Failed);
            }
        }
    }

    @Override
    public void failedClick() {
        // Retries with the same id read at launch.
        loadData(userId);
    }

    /**
     * Greeting event handler. When the greeted user is the one shown, the button switches to the
     * message icon and the stored flag is set, so the next tap opens SayHiActivity with isSayHi
     * true.
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        if(userDetailInfo != null && userDetailInfo.getBaseInfo().getUserId().equals(sayHiInfo.getUserId())) {
            hiMsgOperateIb.setImageResource(R.mipmap.icon_message);
            userDetailInfo.setSayHi(true);
        }
    }

    /**
     * Closes this screen when a bus event contains MainTabType.All and the value read from
     * types[0] equals the shown user's id, as posted after a successful block or report.
     */
    public void onEventMainThread(@NonNull MainTabType... types) {
        if(userDetailInfo == null) {
            return;
        }
        boolean isAll = false;
        for(MainTabType mainTabType : types) {
            if(mainTabType == MainTabType.All) {
                isAll = true;
                break;
            }
        }
        if(isAll) {
            MainTabType mainTabType = types[0];
            String userId = mainTabType.getValue();
            if(!StringUtils.isEmpty(userId)&&userDetailInfo.getBaseInfo().getUserId().equals(userId)) {
                super.finish();
            }
        }
    }

    /**
     * One details row: the group icon resource and its joined text. The outer class reads both
     * fields directly.
     */
    static class ExtraTypeInfo {
        private int iconResId;
        private String extraType;
        public ExtraTypeInfo(int iconResId, String extraType) {
            this.iconResId = iconResId;
            this.extraType = extraType;
        }
    }
}
