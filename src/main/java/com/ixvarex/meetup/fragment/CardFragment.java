/*
 * Adapts the shared card-matching screen to this app's user model: the current card is read from
 * cardPanelView as a UserDetailInfo, and like, pass and say-hi actions are built from its base
 * info. findDataCallBack handles two server replies, filling the deck from recommendCards and, for
 * findUserDetail, sending the user to the first profile step still unfilled before location data
 * is requested. getUndoneExtra and findRandomDetailsData choose at most five missing detail fields
 * to ask for. The hiMsgIb icon and the card's sayHi flag are kept in step by showUserCard and the
 * SayHiInfo event handler.
 */
package com.ixvarex.meetup.fragment;

import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.activity.EditContactActivity;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.activity.EditInterestsActivity;
import com.ixvarex.meetup.activity.PerfectDateActivity;
import com.ixvarex.meetup.activity.PerfectExtraActivity;
import com.ixvarex.meetup.activity.SayHiActivity;
import com.ixvarex.meetup.adapter.MatchCardAdapter;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.entity.ExtraIntroduceInfo;
import com.ixvarex.meetup.entity.UserDetailInfo;
import com.ixvarex.meetup.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CardFragment extends com.zentafen.card.fragment.template.CardFragment {

    @Override
    protected void specifyPassUser(String userId) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null && detailInfo.getBaseInfo().getUserId().equals(userId)) {
            passIb.performClick();
        }
    }

    @Override
    protected void sayHiMsgOperate() {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo == null) {
            return;
        }
        AppUserInfo appUserInfo = detailInfo.getBaseInfo();
        if (Tools.isNotFindUserDetail(appUserInfo.getState())) {
            return;
        }

        Intent intent = new Intent(App.mContext, SayHiActivity.class);
        intent.putExtra("isSayHi", detailInfo.isSayHi());
        intent.putExtra("appUserInfo", appUserInfo);
        super.startActivity(intent);
    }

    /**
     * Event bus handler on the main thread: when a hi is confirmed for the shown card, the icon
     * switches and the flag is set so later showUserCard calls for this card keep the message
     * icon. Events for other users are ignored.
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null && detailInfo.getBaseInfo().getUserId().equals(sayHiInfo.getUserId())) {
            hiMsgIb.setImageResource(R.mipmap.icon_message);
            detailInfo.setSayHi(true);
        }
    }

    @Override
    protected CardAdapter getCardAdapter() {
        return new MatchCardAdapter(mActivity);
    }

    @Override
    protected int getUserGenderAvatarSvgCircleImg(int gender) {
        // Passes the gender dictionary id as the only entry of the id array.
        return Tools.getUserGenderAvatarSvgCircleImg(gender, new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()});
    }

    @Override
    public void nopeOperate(Object o) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null) {
            LikeChooseInfo info = new LikeChooseInfo(detailInfo.getBaseInfo().getUserId(), false);
            info.setNickName(detailInfo.getBaseInfo().getNickName());
            info.setAvatarUrl(detailInfo.getBaseInfo().getAvatar());
            info.setVipFlag(detailInfo.getBaseInfo().isVipFlag());
            info.setGender(detailInfo.getBaseInfo().getGender());
            intent.putExtra("likeChooseInfo", info);
            UIHelper.startService(intent);
        }
    }

    @Override
    public void likeOperate(Object o) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null) {
            LikeChooseInfo info = new LikeChooseInfo(detailInfo.getBaseInfo().getUserId(), true);
            info.setNickName(detailInfo.getBaseInfo().getNickName());
            info.setAvatarUrl(detailInfo.getBaseInfo().getAvatar());
            info.setVipFlag(detailInfo.getBaseInfo().isVipFlag());
            info.setGender(detailInfo.getBaseInfo().getGender());
            intent.putExtra("likeChooseInfo", info);
            UIHelper.startService(intent);
        }
    }

    @Override
    public void showUserCard(Object o) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null) {
            hiMsgIb.setImageResource(detailInfo.isSayHi() ? R.mipmap.icon_message : R.mipmap.icon_say_hi);
        }
    }

    @Override
    public void showFinish() {
        setLoadingType(MatchEnum.NextRound);
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Code 6100 is checked before the tag, so for either request it switches to the RequestCap
        // state and nothing else runs.
        if (result.getCode() == 6100) {
            setLoadingType(MatchEnum.RequestCap);
            return;
        }

        if ("recommendCards".equals(result.getTag())) {
            List<UserDetailInfo> mData = null;
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<UserDetailInfo>>() {
                }.getType();
                mData = new Gson().fromJson(result.getData(), type);
                // An empty list shows the Empty state; otherwise the cards are shuffled, so the
                // deck order differs from the server order, before the adapter gets them.
                if (mData.size() == 0) {
                    setLoadingType(MatchEnum.Empty);
                } else {
                    Collections.shuffle(mData);
                    setLoadingType(MatchEnum.Complete);
                    cardAdapter.notifyDataSetChanged(mData);
                }
            } else {
                // Both an unsuccessful result and a success with a code other than 200 count as
                // failure.
                setLoadingType(MatchEnum.Failed);
            }
        } else if ("findUserDetail".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<UserDetailInfo>() {
                }.getType();
                UserDetailInfo detailInfo = new Gson().fromJson(result.getData(), type);
                ExtraDetailInfo extra = detailInfo.getExtraDetailInfo();
                // Computed before the branches below, so the random pick of undone fields happens
                // on every successful reply even when another screen is chosen.
                ArrayList<UserProperty> userProperties = getUndoneExtra(extra);
                ExtraIntroduceInfo extraIntroduceInfo = detailInfo.getExtraIntroduceInfo();
                SparseArray<ProfileContactInfo> contactInfoSparseArray = super.getContactInfos(detailInfo.getContactDetailList());
                // Profile steps are checked in a fixed order and only the first unmet one opens a
                // screen per reply: interests, then required contacts, then undone details, then
                // headline, about me and about my match; with all done, requestLocationData runs.
                // Example: interests set, contacts complete and three empty detail fields open
                // PerfectExtraActivity with those three.
                if (extra == null || StringUtils.isEmpty(extra.getInterest())) {
                    Intent intent = new Intent(super.getContext(), EditInterestsActivity.class);
                    intent.putExtra("extraDetailInfo", extra);
                    intent.putExtra("isPerfect", true);
                    super.startActivity(intent);
                } else {
                    if (super.isRequireFillInContacts(contactInfoSparseArray)) {
                        Intent intent = new Intent(super.getContext(), EditContactActivity.class);
                        intent.putExtras(super.getEditContactBundle(contactInfoSparseArray));
                        super.startActivity(intent);
                    } else if (userProperties.size() > 0) {
                        Intent intent = new Intent(super.getContext(), PerfectExtraActivity.class);
                        intent.putParcelableArrayListExtra("undoneExtras", userProperties);
                        intent.putExtra("extraDetailInfo", extra);
                        super.startActivity(intent);
                    } else {
                        // Each of the three introduce texts opens the same PerfectDateActivity,
                        // told by the hint and type strings which text to fill.
                        if (extraIntroduceInfo == null || StringUtils.isEmpty(extraIntroduceInfo.getHeadLine())) {
                            Intent intent = new Intent(super.getContext(), PerfectDateActivity.class);
                            intent.putExtra("introduceHint", UIHelper.getString(R.string.lab_headline_hint));
                            intent.putExtra("introduceType", UIHelper.getString(R.string.lab_headline));
                            super.startActivity(intent);
                        } else if (extraIntroduceInfo == null || StringUtils.isEmpty(extraIntroduceInfo.getAboutMe())) {
                            Intent intent = new Intent(super.getContext(), PerfectDateActivity.class);
                            intent.putExtra("introduceHint", UIHelper.getString(R.string.lab_about_me_hint));
                            intent.putExtra("introduceType", UIHelper.getString(R.string.lab_about_me));
                            super.startActivity(intent);
                        } else if (extraIntroduceInfo == null || StringUtils.isEmpty(extraIntroduceInfo.getAboutMyMatch())) {
                            Intent intent = new Intent(super.getContext(), PerfectDateActivity.class);
                            intent.putExtra("introduceHint", UIHelper.getString(R.string.lab_about_my_match_hint));
                            intent.putExtra("introduceType", UIHelper.getString(R.string.lab_about_my_match));
                            super.startActivity(intent);
                        } else {
                            requestLocationData();
                        }
                    }
                }
            } else {
                // A failed or non-200 detail reply only shows a toast; no screen opens.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Lists the detail fields still empty, checked in a fixed order of twenty, each as a
     * UserProperty with its label, dictionary id and a flag that is true for living with,
     * personality, languages and music. A null extra returns an empty list, so no detail screen is
     * chosen. More than five empty fields are cut to a random five; five or fewer are returned as
     * is, in order. Example: eight empty fields yield five of them at random, three empty yield
     * those three.
     */
    private ArrayList<UserProperty> getUndoneExtra(ExtraDetailInfo extra) {
        ArrayList<UserProperty> userProperties = new ArrayList<>();
        if (extra == null) {
            return userProperties;
        }
        if (StringUtils.isEmpty(extra.getLivingWith())) {
            userProperties.add(new UserProperty(R.string.lab_living_with, PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(), true));
        }
        if (StringUtils.isEmpty(extra.getPositiveFor())) {
            userProperties.add(new UserProperty(R.string.lab_been_positive_for, PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getHeight())) {
            userProperties.add(new UserProperty(R.string.lab_height, PMDataID.SDItemDictionaryTypeHEIGHT.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getBodyType())) {
            userProperties.add(new UserProperty(R.string.lab_body_type, PMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getEyeColor())) {
            userProperties.add(new UserProperty(R.string.lab_eye_color, PMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getHairColor())) {
            userProperties.add(new UserProperty(R.string.lab_hair_color, PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getEthnicity())) {
            userProperties.add(new UserProperty(R.string.lab_ethnicity, PMDataID.SDItemDictionaryTypeETHNICITY.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getReligion())) {
            userProperties.add(new UserProperty(R.string.lab_religion, PMDataID.SDItemDictionaryTypeRELIGION.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getPersonality())) {
            userProperties.add(new UserProperty(R.string.lab_personality, PMDataID.SDItemDictionaryTypePERSONALITY.getId(), true));
        }
        if (StringUtils.isEmpty(extra.getLanguages())) {
            userProperties.add(new UserProperty(R.string.lab_languages, PMDataID.SDItemDictionaryTypeLANGUAGE.getId(), true));
        }
        if (StringUtils.isEmpty(extra.getEducation())) {
            userProperties.add(new UserProperty(R.string.lab_education, PMDataID.SDItemDictionaryTypeEDUCATION.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getPoliticalBeliefs())) {
            userProperties.add(new UserProperty(R.string.lab_political_beliefs, PMDataID.SDItemDictionaryTypePOLITICAL.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getOccupation())) {
            userProperties.add(new UserProperty(R.string.lab_occupation, PMDataID.SDItemDictionaryTypeOCCUPATION.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getAnnualIncome())) {
            userProperties.add(new UserProperty(R.string.lab_annual_income, PMDataID.SDItemDictionaryTypeINCOME.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getDrinking())) {
            userProperties.add(new UserProperty(R.string.lab_drinking, PMDataID.SDItemDictionaryTypeDRINKING.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getSmoking())) {
            userProperties.add(new UserProperty(R.string.lab_smoking, PMDataID.SDItemDictionaryTypeSMOKING.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getMusic())) {
            userProperties.add(new UserProperty(R.string.lab_music, PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), true));
        }
        if (StringUtils.isEmpty(extra.getHaveChildren())) {
            userProperties.add(new UserProperty(R.string.lab_have_children, PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getWantChildren())) {
            userProperties.add(new UserProperty(R.string.lab_want_children, PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId(), false));
        }
        if (StringUtils.isEmpty(extra.getHavePets())) {
            userProperties.add(new UserProperty(R.string.lab_have_pets, PMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), false));
        }
        if (userProperties.size() > 5) {
            userProperties = findRandomDetailsData(userProperties);
        }
        return userProperties;
    }

    /**
     * Draws random indices until five distinct entries are collected in a set, so repeats are
     * simply redrawn. The loop ends only if list holds at least five entries that differ under
     * equals; the caller invokes it only for lists longer than five built from separate new
     * objects. The result follows HashSet iteration order, not the order of list.
     */
    private ArrayList<UserProperty> findRandomDetailsData(List<UserProperty> list) {
        Random random = new Random();
        int size = list.size();
        Set<UserProperty> set = new HashSet<>();
        ArrayList<UserProperty> userProperties = new ArrayList<>();
        while (set.size() < 5) {
            set.add(list.get(random.nextInt(size)));
        }
        userProperties.addAll(set);
        return userProperties;
    }
}
