/*
 * Shows search results as a RecyclerView list in which each row holds two user cards, with an
 * upgrade promotion strip shown on every third row. The constructor builds the rotating list of
 * promotion cards once. getItemCount turns the result count into a row count. onBindViewHolder
 * maps each row to a left and right result index and binds each through the private overload. That
 * overload decides from the VIP flag, the tab type and the row whether the card is blurred, which
 * controls both the avatar URL and what a tap does. Living-with names come from a JSON dictionary
 * held by AppDataManager.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.search.entity.SearchTabType;
import com.zentafen.search.event.UpgradeJitterEvent;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.SearchInfo;
import com.ixvarex.meetup.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each adapter position is a row, not a result, so positions must be converted to result indices
 * before any item lookup.
 */
public class SearchAdapter extends GeneralRecyclerAdapter<SearchInfo, SearchAdapter.ViewHolder> {
    /**
     * Set once in the constructor; when it is Vip, every card is blurred for a non-VIP user
     * regardless of row.
     */
    private SearchTabType searchTabType;
    /**
     * Built once at construction and read by index in onBindViewHolder; its size is 8 or 9
     * depending on the contact flag.
     */
    private List<UpgradeSearchInfo> upgradeSearchInfos;
    
    public SearchAdapter(Context context, SearchTabType searchTabType) {
        super(context);
        this.searchTabType = searchTabType;
        upgradeSearchInfos = findUpgradeSearchInfos();
    }
    
    /**
     * Builds the promotion cards in the order they rotate through the list; each pairs an icon, a
     * background, two text lines and the source index reported when the card is tapped.
     */
    private List<UpgradeSearchInfo> findUpgradeSearchInfos() {
        List<UpgradeSearchInfo> upgradeSearchInfos = new ArrayList<>();
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade1, R.drawable.search_upgrade_bg_style1,
                UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2), 0));
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade2, R.drawable.search_upgrade_bg_style2,
                UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2), 2));
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade3, R.drawable.search_upgrade_bg_style3,
                UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2), 3));
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade4, R.drawable.search_upgrade_bg_style4,
                UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2), 4));
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade5, R.drawable.search_upgrade_bg_style5,
                UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2), 5));
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade6, R.drawable.search_upgrade_bg_style6,
                UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2), 6));
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade7, R.drawable.search_upgrade_bg_style7,
                UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2), 7));
        // The eighth card is added only when the configuration exists and its contact flag is set;
        // because the list is built once, a later change to the flag takes effect only in a new
        // adapter.
        AppConfigInfo appConfigInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        boolean isContactFlag = (appConfigInfo != null && appConfigInfo.isContactFlag());//是否开启标识
        if (isContactFlag){
            upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade8, R.drawable.search_upgrade_bg_style8,
                    UIHelper.getString(R.string.lab_eight_tag1), UIHelper.getString(R.string.lab_eight_tag2), 8));
        }
        upgradeSearchInfos.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade9, R.drawable.search_upgrade_bg_style9,
                UIHelper.getString(R.string.lab_nine_tag1), UIHelper.getString(R.string.lab_nine_tag2), 9));
        return upgradeSearchInfos;
    }
    
    /**
     * Value holder for one promotion card; its resource ids and texts are resolved when the list
     * is built.
     */
    static class UpgradeSearchInfo {
        /**
         * Passed to UIHelper.startPlayActivity when this card is tapped by a non-VIP user.
         */
        private int sourceIndex;//来源
        private int imageResId;
        private int bgResId;
        private String tag1;
        private String tag2;
        
        
        public UpgradeSearchInfo(int imageResId, int bgResId, String tag1, String tag2, int sourceIndex) {
            this.sourceIndex = sourceIndex;
            this.imageResId = imageResId;
            this.bgResId = bgResId;
            this.tag1 = tag1;
            this.tag2 = tag2;
        }
        
        public int getImageResId() {
            return imageResId;
        }
        
        public int getBgResId() {
            return bgResId;
        }
        
        public String getTag1() {
            return tag1;
        }
        
        public String getTag2() {
            return tag2;
        }
        
        public int getSourceIndex() {
            return sourceIndex;
        }
    }
    
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same twin layout, which contains both card slots and the
        // promotion strip.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_twin_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public int getItemCount() {
        // The list reports rows, not results: for example, 5 results give 3 rows.
        return getRowNumber(super.getItemCount());
    }
    
    /**
     * Rounds half the count up, so an odd count gets a final row with only a left card: 0 gives 0,
     * 4 gives 2, 5 gives 3.
     */
    private int getRowNumber(int count) {
        float rawNumber = count / 2.0f;
        return (int) Math.ceil(rawNumber);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Row n shows results 2n and 2n+1; for example, row 3 shows results 6 and 7.
        int leftPosition = position * 2;
        int rightPosition = leftPosition + 1;
        
        // A slot past the end is made INVISIBLE rather than GONE, so it keeps its space and a lone
        // left card keeps its half-width position.
        if (leftPosition < super.getObjCount()) {
            SearchInfo leftSearchInfo = super.getItemObj(leftPosition);
            holder.leftViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(leftSearchInfo, holder.leftViewHolder, leftPosition);
        } else {
            holder.leftViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
        
        if (rightPosition < super.getObjCount()) {
            SearchInfo rightSearchInfo = super.getItemObj(rightPosition);
            holder.rightViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(rightSearchInfo, holder.rightViewHolder, rightPosition);
        } else {
            holder.rightViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
        
        // Rows 2, 5, 8 and so on carry the strip. The strip is hidden on other rows because
        // recycled holders may still show it from an earlier bind.
        if (position > 0 && position % 3 == 2) {
            holder.upgradeContentView.setVisibility(View.VISIBLE);
            // Each strip row advances one card and wraps around: row 2 uses card 0, row 5 card 1,
            // row 8 card 2; with 8 cards, row 26 uses 8 % 8 = 0 again.
            int index = (position / 3) % upgradeSearchInfos.size();
            UpgradeSearchInfo upgradeSearchInfo = upgradeSearchInfos.get(index);
            // The card is stored as the view tag so the shared click listener below can read which
            // card was tapped.
            holder.upgradeContentView.setTag(upgradeSearchInfo);
            holder.upgradeTitleTv.setText(upgradeSearchInfo.getTag1());
            holder.upgradeContentTv.setText(upgradeSearchInfo.getTag2());
            boolean vipFlag = AppUserManager.Instance().isVipFlag();
            holder.upgradeIv.setImageResource(upgradeSearchInfo.getImageResId());
            holder.upgradeBgView.setBackgroundResource(upgradeSearchInfo.getBgResId());
            // VIP status is read at bind time, so the learn-more label reflects it only after the
            // row is rebound.
            holder.learnMoreTv.setVisibility(vipFlag == true ? View.GONE : View.VISIBLE);
        } else {
            holder.upgradeContentView.setVisibility(View.GONE);
        }
        
        // The listener is set on every bind, including rows whose strip is hidden. It rereads VIP
        // status at click time and ignores taps from VIP users.
        holder.upgradeContentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                boolean vipFlag = AppUserManager.Instance().isVipFlag();
                if (vipFlag == false) {
                    UpgradeSearchInfo upgradeSearchInfo = (UpgradeSearchInfo) v.getTag();
                    // A missing tag falls back to source index 0.
                    UIHelper.startPlayActivity("Search_card_upgrade_success", upgradeSearchInfo != null ? upgradeSearchInfo.getSourceIndex() : 0);
                }
            }
        });
        
    }
    
    /**
     * Binds one result into one half of a row; position is the result index, not the row.
     */
    private void onBindViewHolder(SearchInfo searchInfo, ViewHolder.ChildViewHolder holder, int position) {
        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        boolean finalBlurFlag = false;
        // On other tabs, blurring depends on the row the result falls in: for a non-VIP user,
        // result 11 is in row 6 and stays clear, while result 12 is in row 7 and is blurred.
        if (searchTabType == SearchTabType.Vip && vipFlag == false) {
            finalBlurFlag = true;
        } else {
            // non-VIP users only see the first 6 rows unblurred
            finalBlurFlag = (vipFlag == false && getRowNumber(position + 1) > 6);
        }
        
        // finalBlurFlag is reassigned above, so it is not effectively final; this copy lets the
        // anonymous listener capture it.
        final boolean finalBlurFlag1 = finalBlurFlag;
        holder.contentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (finalBlurFlag1) {
                    // Tapping a blurred card opens no profile; instead it posts an event carrying
                    // the current tab type.
                    EventBusManager.Instance().post(new UpgradeJitterEvent(searchTabType));
                } else {
                    //应为可以使用直接跳转到用户详情界面
                    if (Tools.isNotFindUserDetail(searchInfo.getState())) {
                        return;
                    }
                    
                    // Builds a deep link whose scheme is stis and whose host is the app's process
                    // name, with path UserDetail/params and the nick name and user id as query
                    // parameters; it is fired as an ACTION_VIEW intent through the adapter's
                    // context.
                    Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("nickName", searchInfo.getNickName())
                            .appendQueryParameter("userId", searchInfo.getUserId())
                            .build();
                    
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
            }
        });
        
        String nickName = searchInfo.getNickName();
        holder.nickNameTv.setText(nickName);
        // A resource id of 0 clears the end drawable, so a recycled cell does not keep a VIP
        // badge.
        int vipResId = searchInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0;
        holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, vipResId, 0);
        
        holder.photoCountTv.setText(String.valueOf(searchInfo.getAlbums()));
        
        double distance = searchInfo.getDistance();
        String livingWithIds = searchInfo.getLivingWith();
        int[] genderTypeIds = new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
        int age = Tools.getAgeByBirth(searchInfo.getBirthday());
        String genderName = Tools.getGenderName(searchInfo.getGender(), genderTypeIds);
        // Only the first character of the gender name is shown; an empty name is shown as "M".
        String gender = StringUtils.isEmpty(genderName) ? "M" : genderName.substring(0, 1);
        
        String locationAntiSerialStr = UIHelper.getLocationAntiSerialStr(searchInfo.getCountryName(), searchInfo.getStateName(), searchInfo.getCityName());
        // The text is built as age, then gender, then location, joined by " · "; an empty location
        // is left out, for example "27 · F".
        StringBuffer ageAddressStr = new StringBuffer(String.valueOf(age));
        if (!StringUtils.isEmpty(gender)) {
            ageAddressStr.append(" · " + gender);
        }
        if (!StringUtils.isEmpty(locationAntiSerialStr)) {
            ageAddressStr.append(" · " + locationAntiSerialStr);
        }
        holder.ageAddressTv.setText(ageAddressStr.toString());
        int defaultGenderResId = Tools.getUserGenderAvatarBigImg(searchInfo.getGender(), genderTypeIds);
        // The gender-based avatar is shown as a placeholder while Glide loads the image.
        RequestOptions options = new RequestOptions().placeholder(defaultGenderResId).centerCrop();
        // Blurred cards load the blurred variant of the cropped image, so the choice follows the
        // same rule as the tap behaviour.
        String imageUrl = finalBlurFlag ? searchInfo.getBlurCropUrl(200) : searchInfo.getCropUrl(200);
        Glide.with(App.mContext).load(imageUrl).apply(options).into(holder.avatarIv);
        
        List<String> livingWithList = getLivingWithLists(livingWithIds, PMDataID.SDItemDictionaryTypeLIVING_WITH);
        String livingWithStr = getLivingWithStr(livingWithList);
        holder.livingWithTv.setText(livingWithStr);
        
        
        // A distance of exactly 0 clears the text. Otherwise it uses two decimals in the default
        // locale plus "KM", for example 3.456 becomes "3.46KM".
        holder.distanceTv.setText(distance == 0 ? null : String.format("%.2f", distance) + "KM");
        // The online label is always hidden in this list.
        holder.onLineTv.setVisibility(View.GONE);
    }
    
    /**
     * Joins names with ", ", adding the separator only once the buffer holds text; for example,
     * ["Alone", "Kids"] gives "Alone, Kids", and an empty list gives "".
     */
    private String getLivingWithStr(List<String> livingWithList) {
        StringBuffer livingWithStr = new StringBuffer();
        for (String s : livingWithList) {
            if (!StringUtils.isEmpty(livingWithStr.toString())) {
                s = ", " + s;
            }
            livingWithStr.append(s);
        }
        return livingWithStr.toString();
    }
    
    /**
     * Turns a comma-separated id string into display names by matching each id against column 1 of
     * the dictionary rows and taking the name from column 2. A row with no column 2 contributes
     * null.
     */
    private List<String> getLivingWithLists(String livingWithIds, PMDataID livingWithDataId) {
        List<String> livingWithList = new ArrayList<>();
        if (!StringUtils.isEmpty(livingWithIds)) {
            // Ids are compared exactly as split, so text like "1, 3" leaves " 3" with a leading
            // space, which matches nothing.
            String[] livingWithIdArray = livingWithIds.split(",");
            KeyValue livingWithDict = AppDataManager.Instance().findDataById(livingWithDataId.getId());
            Type type = new TypeToken<List<List<String>>>() {
            }.getType();
            // The dictionary value is JSON for a list of string rows.
            List<List<String>> livingWithRows = new Gson().fromJson(livingWithDict.getValue(), type);
            // The output follows dictionary row order, not the order of the ids: for ids "3,1",
            // the name for 1 comes first if its row is earlier. An id repeated in the input adds
            // its name once per repeat.
            for (int i = 0; i < livingWithRows.size(); i++) {
                List<String> row = livingWithRows.get(i);
                String livingWithId = row.get(1);
                String livingWithName = row.size() > 2 ? row.get(2) : null;
                for (String lw : livingWithIdArray) {
                    if (livingWithId.equals(lw)) {
                        livingWithList.add(livingWithName);
                    }
                }
            }
        }
        
        return livingWithList;
    }
    
    /**
     * Holds one row: the promotion strip views and two ChildViewHolders for the left and right
     * cards.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View upgradeContentView;
        TextView upgradeContentTv;
        TextView learnMoreTv;
        TextView upgradeTitleTv;
        View upgradeBgView;
        ImageView upgradeIv;
        
        ChildViewHolder rightViewHolder;
        ChildViewHolder leftViewHolder;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            upgradeContentView = itemView.findViewById(R.id.search_twin_item_upgrade_content_view);
            upgradeContentTv = itemView.findViewById(R.id.search_twin_item_upgrade_content_tv);
            learnMoreTv = itemView.findViewById(R.id.search_twin_item_upgrade_learn_more_tv);
            upgradeTitleTv = itemView.findViewById(R.id.search_twin_item_upgrade_title_tv);
            upgradeBgView = itemView.findViewById(R.id.search_twin_item_upgrade_bg_view);
            upgradeIv = itemView.findViewById(R.id.search_twin_item_upgrade_iv);
            
            View rightView = itemView.findViewById(R.id.search_twin_item_right_view);
            View leftView = itemView.findViewById(R.id.search_twin_item_left_view);
            
            rightViewHolder = new ChildViewHolder(rightView);
            leftViewHolder = new ChildViewHolder(leftView);
        }
        
        /**
         * Looks up the views of one card inside its left or right container. itemView is kept so
         * the whole card can be shown or hidden.
         */
        class ChildViewHolder {
            View itemView;
            TextView onLineTv;
            TextView photoCountTv;
            TextView distanceTv;
            ImageView avatarIv;
            TextView nickNameTv;
            View contentView;
            TextView livingWithTv;
            TextView ageAddressTv;
            
            
            public ChildViewHolder(View itemView) {
                this.itemView = itemView;
                onLineTv = itemView.findViewById(R.id.search_item_online_tv);
                photoCountTv = itemView.findViewById(R.id.search_item_count_tv);
                distanceTv = itemView.findViewById(R.id.search_item_distance_tv);
                avatarIv = itemView.findViewById(R.id.search_item_user_avatar_iv);
                nickNameTv = itemView.findViewById(R.id.search_item_nick_name_tv);
                contentView = itemView.findViewById(R.id.search_item_content_view);
                livingWithTv = itemView.findViewById(R.id.search_item_living_with_tv);
                ageAddressTv = itemView.findViewById(R.id.search_item_age_address_tv);
            }
        }
        
    }
    
    
}
