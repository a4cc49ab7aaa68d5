/*
 * Renders custom chat messages in the conversation UI and handles taps on them; subclasses supply
 * only the gender parameters. newView inflates one layout that contains every variant and caches
 * its sections in a ViewHolder. bindView hides all sections, then shows the one for the message's
 * type: user card (1), received gift (2) or gift request (3). It falls back to an "unknown" text
 * for anything else or when parsing fails. Gift payloads are Gson-parsed GiftInfo JSON. A gift
 * request lets the receiver send the gift through AsyncSendGift, which then sends a type-2 message
 * back. Gift animations play from a cached SVGA file, downloaded first if it is missing.
 */
package com.zentafen.library.rong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.listener.ISendGiftMessageCallback;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.listener.VideoPlayListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.AsyncSendGift;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.VideoPlayerFrame;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：自定义消息展示实现
 */
public abstract class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    /**
     * 自定义View的绑定方法
     *
     * @param customizeMessageView  自定义布局
     * @param i                     数据index
     * @param customizeMessage      自定义Message类
     * @param uiMessage             封装类
     */
    @Override
    public void bindView(View customizeMessageView, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        // The holder is the one attached in newView, so every view passed here must come from
        // newView.
        ViewHolder viewHolder = (ViewHolder) customizeMessageView.getTag();
        // Recycled views may still show a previous message's section, so all four are hidden
        // before exactly one is shown again.
        viewHolder.cardView.setVisibility(View.GONE);
        viewHolder.unknownTv.setVisibility(View.GONE);
        viewHolder.askGiftView.setVisibility(View.GONE);
        viewHolder.receiveGiftView.setVisibility(View.GONE);
        try {
            if (customizeMessage.getCustomType() == 1) {//名片消息
                String messageContent = customizeMessage.getContent();
                UserInfo userInfo = customizeMessage.getUserInfo();
                // A card needs either a JSON payload or message user info to build from. Otherwise
                // it falls through to the unknown text.
                if(!StringUtils.isEmpty(messageContent) || userInfo != null){
                    setUserCardView(customizeMessageView, messageContent, userInfo);
                    viewHolder.cardView.setVisibility(View.VISIBLE);
                    customizeMessageView.setBackgroundResource(R.mipmap.rc_ic_bubble_custom_left);
                    return;
                }
            }else if (customizeMessage.getCustomType() == 2){//收到礼物消息
                // Gift messages have no bubble background, unlike cards and requests.
                customizeMessageView.setBackgroundResource(0);
                viewHolder.receiveGiftView.setVisibility(View.VISIBLE);
                String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                // Compares the message sender with the logged-in user. Both gift branches use this
                // to tell sent messages from received ones.
                boolean isYou = uiMessage.getMessage().getSenderUserId().equals(userId);
                setGiftView(customizeMessageView,customizeMessage.getContent(),isYou);
                return;
            }else if (customizeMessage.getCustomType() == 3){//索要礼物
                viewHolder.askGiftView.setVisibility(View.VISIBLE);
                String targetId = uiMessage.getMessage().getTargetId();
                String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                boolean isYou = uiMessage.getMessage().getSenderUserId().equals(userId);
                customizeMessageView.setBackgroundResource(isYou ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
                setAskGiftView(customizeMessageView,customizeMessage.getContent(),isYou,viewHolder.mContext,targetId);
                return;
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
        // Reached for types other than 1–3, for a type-1 message with neither content nor user
        // info, and after an exception.
        viewHolder.unknownTv.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the gift-request section. The send button and gift icon are shown only to the
     * receiver; the sender sees just the tip text.
     */
    private void setAskGiftView(View view, String content, boolean selfSend,Context context,String targetId) {

        GiftInfo giftInfo = new Gson().fromJson(content, GiftInfo.class);

        Button giftBt = view.findViewById(R.id.rc_item_customize_ask_send_gift_bt);
        ImageView giftIv = view.findViewById(R.id.rc_item_customize_ask_gift_icon_iv);
        ImageView flagIv = view.findViewById(R.id.rc_item_customize_vip_gift_flag_iv);
        View giftBg = view.findViewById(R.id.rc_item_customize_ask_gift_icon_layout);

        TextView tipTv = view.findViewById(R.id.rc_item_customize_ask_gift_content_tv);

        giftBt.setVisibility(selfSend ? View.GONE:View.VISIBLE);
        giftBg.setVisibility(selfSend ? View.GONE:View.VISIBLE);
        flagIv.setVisibility(giftInfo.isVipExclusiveFlag() ? View.VISIBLE:View.GONE);
        String giftName;
        if(selfSend){
            giftName = UIHelper.getString(R.string.lab_you_ask_for_gift,giftInfo.getGiftName());
        }else{
            giftName = UIHelper.getString(R.string.lab_ask_for_me_gift,giftInfo.getGiftName());
        }
        tipTv.setText(giftName);
        // Picks the button label from the requester's gender value, as stored in the gift's
        // sendUser.
        giftBt.setText(giftInfo.getSendUser().getGender() == 1 ? R.string.lab_satisfy_her: R.string.lab_satisfy_him);

        //加载礼物图片
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_gift_default_max)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(giftInfo.getIconUrl(200))
                .apply(options)
                .into(giftIv);

        //点击播放动画
        giftIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                playGift(giftInfo);
            }
        });

        //点击赠送
        giftBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A VIP-only gift requested of a non-VIP user opens the upgrade flow (code 9, with
                // the conversation target if known) instead of sending.
                if(giftInfo.isVipExclusiveFlag() && !AppUserManager.Instance().isVipFlag()){
                    HashMap<String,String> params = new HashMap<>();
                    if(!StringUtils.isEmpty(targetId)){
                        params.put("targetId",targetId);
                    }
                    UIHelper.startPlayActivity("Send_gift_upgrade_success",9,params);
                    return;
                }
                sendGift(giftInfo,context);
            }
        });

    }

    /**
     * 发送礼物
     * @param giftInfo 礼物信息
     */
    private void sendGift(GiftInfo giftInfo,Context context) {
        // On a non-null result, posts a FindCoinsMinutes event and sends a type-2 message carrying
        // the returned gift as JSON, with extra "GiftMsg". It goes to the private conversation
        // with the target id given to the callback. A null result sends nothing.
        AsyncSendGift asyncSendGift = new AsyncSendGift(context,new AsyncSendGift.OnSendResultListener(){

            @Override
            public void onSendResult(GiftInfo giftInfo,String targetId) {
                if(giftInfo != null){
                    String content = new Gson().toJson(giftInfo);
                    EventBusManager.Instance().post(new FindCoinsMinutes());
                    CustomizeMessage giftMessage = new CustomizeMessage(2, content,"GiftMsg");
                    Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, giftMessage);
                    RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
                }
            }
        });
        // The serial executor makes gift sends from this provider run one at a time, in tap order.
        asyncSendGift.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,giftInfo);
    }

    /**
     * Fills the received-gift section: the gift icon, plus an income label that is shown only in
     * some cases.
     */
    private void setGiftView(View view, String content, boolean selfSend) {
        TextView incomeTv = view.findViewById(R.id.rc_item_customize_receive_income_tv);
        ImageView giftIv = view.findViewById(R.id.rc_item_customize_receive_gift_iv);

        GiftInfo giftInfo = new Gson().fromJson(content, GiftInfo.class);

        //加载礼物图片
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_gift_default_max)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(giftInfo.getIconUrl(200))
                .apply(options)
                .into(giftIv);

        //显示收益金币
        int state = AppUserManager.Instance().getBaseUserInfo().getState();
        // The income label shows only for gifts this user received, and only when the user's state
        // is 4.
        if(!selfSend && state == 4){
            // Income is 20% of the gift's coins, rounded down. For example, 57 coins gives 11.4,
            // which shows as "+11".
            int coins = (int)Math.floor(giftInfo.getCoinsNum() * 0.2F);
            incomeTv.setVisibility(View.VISIBLE);
            incomeTv.setText("+" + coins);
        }else{
            incomeTv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置名片样式
     *
     * @param view        自定义view
     * @param userContent 用户信息
     */
    private void setUserCardView(View view, String userContent, UserInfo rongUserInfo) {
        // bindView guarantees that content is non-empty or the user info is non-null. So the extra
        // is read only when user info exists.
        String result = StringUtils.isEmpty(userContent) ? rongUserInfo.getExtra():userContent;
        ObjectUserInfo userInfo = new Gson().fromJson(result, ObjectUserInfo.class);
        // Gson returns null for empty JSON, so an empty object is used and then filled from the
        // sources below.
        if(userInfo == null){
            userInfo = new ObjectUserInfo();
        }
        // Message user info overrides the id, name and avatar from the JSON payload.
        if(rongUserInfo != null){
            userInfo.setUserId(rongUserInfo.getUserId());
            userInfo.setNickName(rongUserInfo.getName());
            if(rongUserInfo.getPortraitUri() != null){
                userInfo.setAvatar(rongUserInfo.getPortraitUri().toString());
            }
        }

        // Values from the local user-info cache override both earlier sources, but only when they
        // are non-empty.
        String name = getName(userInfo.getUserId());
        String portraitUri = getPortraitUri(userInfo.getUserId());
        if(!StringUtils.isEmpty(name)){
            userInfo.setNickName(name);
        }
        if(!StringUtils.isEmpty(portraitUri)){
            userInfo.setAvatar(portraitUri);
        }

        // The cover video URI comes only from the cached user's extra JSON; the payload's value is
        // kept when the cache has none.
        String videoUri = getCoverVideoUri(userInfo.getUserId());
        if(!StringUtils.isEmpty(videoUri)){
            userInfo.setCoverVideoUri(videoUri);
        }

        VideoPlayerFrame videoView = view.findViewById(R.id.rc_item_customize_video_frame);
        TextView tipsTv = view.findViewById(R.id.rc_item_customize_welcome_tv);
        TextView addressTv = view.findViewById(R.id.rc_item_customize_address_tv);
        ImageView avatarIv = view.findViewById(R.id.rc_item_customize_avatar_iv);
        TextView nameTv = view.findViewById(R.id.rc_item_customize_name_tv);
        TextView ageTv = view.findViewById(R.id.rc_item_customize_age_tv);

        //设置名字
        int gender = userInfo.getGender();
        nameTv.setText(userInfo.getNickName());
        String coverVideoUri = userInfo.getCoverVideoUri();

        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                userInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);

        int age = Tools.getAgeByBirth(userInfo.getBirthday());

        //设置性别图标和背景
        int genderIconImg = Tools.getUserGenderIcon(gender,getGenderParams());
        ageTv.setBackgroundResource(Tools.getUserGenderIconBg(gender,getGenderParams()));
        ageTv.setText(String.valueOf(age));
        ageTv.setCompoundDrawablesWithIntrinsicBounds(genderIconImg, 0, 0, 0);

        int defAvatarRes = Tools.getUserGenderAvatarBigImg(gender, getGenderParams());

        RequestOptions options = new RequestOptions().placeholder(defAvatarRes)
                .centerCrop();

        //加载头像图片
        Glide.with(App.mContext)
                .load(userInfo.getCropUrl(200))
                .apply(options)
                .into(avatarIv);

        //播放封面视频
        File videoFile = coverVideoFile(userInfo.getUserId(), coverVideoUri);
        if (videoFile != null && videoFile.exists()) {
            videoView.initAliVcMediaPlayer(new VideoPlayListener(videoView, avatarIv));
            videoView.setVideoPath(videoFile.getAbsolutePath());
        }

        String locationStr = UIHelper.getLocationParallelStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // State 1 uses the address from Tools.getVestParallelAddress instead of the joined
        // country/state/city string.
        addressTv.setText(userInfo.getState() == 1 ? Tools.getVestParallelAddress() : locationStr);

        // An unparseable birthday falls back to today's date, so the constellation shown is then
        // the current one.
        String constellation = Tools.getConstellation(getBirthDayDate(userInfo.getBirthday()));
        tipsTv.setText(UIHelper.getString(R.string.lab_nice_to_meet_you, constellation));
    }

    /**
     * Looks up the cached user info and returns null when the user is not cached or has no cover
     * video in its extra.
     */
    private String getCoverVideoUri(String userId) {
        String coverVideoUri = null;
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        if(userInfo != null){
            String extra = userInfo.getExtra();
            ObjectUserInfo objectUserInfo = new Gson().fromJson(extra, ObjectUserInfo.class);
            if(objectUserInfo != null){
                coverVideoUri = objectUserInfo.getCoverVideoUri();
            }
        }
        return coverVideoUri;
    }

    /**
     * Returns null when the user is not in the local cache.
     */
    private String getName(String userId) {
        String name = null;
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        if(userInfo != null){
            name = userInfo.getName();
        }
        return name;
    }

    /**
     * Returns null when the user is not cached or has no portrait.
     */
    private String getPortraitUri(String userId) {
        String portraitUri = null;
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        if(userInfo != null){
            Uri uri = userInfo.getPortraitUri();
            if(uri != null){
                portraitUri = uri.toString();
            }
        }
        return portraitUri;
    }

    /**
     * Supplies the array passed to every Tools gender helper when choosing icons, backgrounds and
     * default avatars.
     */
    protected abstract int[] getGenderParams();

    /**
     * The file name hashes the user id together with the URL, so the same URL cached for two users
     * gives two different files. An empty URL means there is no file.
     */
    private File coverVideoFile(String userId, String videoUrl) {
        if (StringUtils.isEmpty(videoUrl)) {
            return null;
        } else {
            return getVideoFile(Tools.md5(userId + videoUrl), videoUrl);
        }
    }


    private File getVideoFile(String fileName, String videoUrl) {
        // The extension includes the dot, taken from the last '.' in the URL's last path
        // segment. Without one there is no extension.
        int dotIndex = videoUrl.lastIndexOf(".");
        String type = dotIndex > videoUrl.lastIndexOf("/") ? videoUrl.substring(dotIndex) : "";
        String videoPath = SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS);
        // Creates the video folder under the Downloads directory if it is absent; the result of
        // mkdirs is not checked.
        File file = new File(videoPath, "/stis/video/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName + type);
    }


    /**
     * Only exact "yyyy-MM-dd" (e.g. "1995-07-14") or "MM-dd-yyyy" (e.g. "07-14-1995") is parsed.
     * Anything else, including null (whose matcher call throws and is caught), returns the current
     * date.
     */
    private Date getBirthDayDate(String abDate) {
        SimpleDateFormat sdf;
        try {
            if (verifyBirthDayFormat1(abDate)) {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.parse(abDate);
            }

            if (verifyBirthDayFormat2(abDate)) {
                sdf = new SimpleDateFormat("MM-dd-yyyy");
                return sdf.parse(abDate);
            }
        } catch (Exception e) {
            UIHelper.log("日期格式错误:" + e.getMessage());
        }
        return new Date();
    }

    private boolean verifyBirthDayFormat1(String abDate) {
        Pattern pattern = Pattern.compile("^[\\d]{4}-[\\d]{2}-[\\d]{2}$");
        Matcher matcher = pattern.matcher(abDate);
        return matcher.matches();
    }

    private boolean verifyBirthDayFormat2(String abDate) {
        Pattern pattern = Pattern.compile("^[\\d]{2}-[\\d]{2}-[\\d]{4}$");
        Matcher matcher = pattern.matcher(abDate);
        return matcher.matches();
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage customizeMessage) {
        try {
            if (customizeMessage.getCustomType() == 1) {//名片消息
                String messageContent = customizeMessage.getContent();
                UserInfo userInfo = customizeMessage.getUserInfo();
                String result = StringUtils.isEmpty(messageContent) ? userInfo.getExtra():messageContent;
                ObjectUserInfo objectUserInfo = new Gson().fromJson(result, ObjectUserInfo.class);
                String contentStr = Tools.getConstellation(getBirthDayDate(objectUserInfo.getBirthday()));
                contentStr = UIHelper.getString(R.string.lab_nice_to_meet_you, contentStr);
                return new SpannableString(contentStr);
            }else if (customizeMessage.getCustomType() == 2){//礼物消息
                GiftInfo giftInfo = new Gson().fromJson(customizeMessage.getContent(), GiftInfo.class);
                String contentStr = UIHelper.getString(R.string.lab_gift_summary, giftInfo.getGiftName());
                return new SpannableString(contentStr);
            }else if (customizeMessage.getCustomType() == 3){//索取礼物
                GiftInfo giftInfo = new Gson().fromJson(customizeMessage.getContent(), GiftInfo.class);
                String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                // Unlike bindView, the request summary compares against the gift's sendUser, not
                // the message sender.
                boolean isYou = giftInfo.getSendUser().getUserId().equals(userId);
                int id = isYou ? R.string.lab_you_ask_for_gift:R.string.lab_ask_for_me_gift;
                return new SpannableString(UIHelper.getString(id,giftInfo.getGiftName()));
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
        String str = UIHelper.getString(R.string.rc_message_unknown);
        return new SpannableString(str);
    }


    /**
     * 处理View点击事件的方法
     * @param view  自定义View
     * @param i     数据index
     * @param customizeMessage  自定义的Message
     * @param uiMessage          消息的封装类
     */
    @Override
    public void onItemClick(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        // A card tap opens the user detail page for VIP users and the upgrade flow (code 0) for
        // others. A gift tap replays its animation. Request taps do nothing here, since that
        // section has its own button and icon listeners.
        try {
            if (customizeMessage.getCustomType() == 1) {//名片消息
                if(AppUserManager.Instance().isVipFlag()){
                    String messageContent = customizeMessage.getContent();
                    UserInfo userInfo = customizeMessage.getUserInfo();
                    String result = StringUtils.isEmpty(messageContent) ? userInfo.getExtra():messageContent;
                    ObjectUserInfo objectUserInfo = new Gson().fromJson(result, ObjectUserInfo.class);
                    if(userInfo != null){
                        objectUserInfo.setUserId(userInfo.getUserId());
                        objectUserInfo.setNickName(userInfo.getName());
                    }
                    Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("userId", objectUserInfo.getUserId())
                            .appendQueryParameter("nickName", objectUserInfo.getNickName())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }else{
                    HashMap <String,String> params = new HashMap<>();
                    String targetId = uiMessage.getMessage().getTargetId();
                    if(!StringUtils.isEmpty(targetId)){
                        params.put("targetId",targetId);
                    }
                    UIHelper.startPlayActivity("Message_User_Card_upgrade_success",0,params);
                }
                return;
            }else if (customizeMessage.getCustomType() == 2){//礼物消息
                GiftInfo giftInfo = new Gson().fromJson(customizeMessage.getContent(), GiftInfo.class);
                playGift(giftInfo);
                return;
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }

    }

    /**
     * Plays the SVGA animation if it is cached. If not, it downloads it on the thread pool and
     * plays it only when the download yields an existing file. Both paths navigate with the file
     * name minus its extension.
     */
    protected void playGift(GiftInfo giftInfo) {
        File file = getGiftFile(giftInfo.getSvgaUrl());
        String svgaName;
        if(file.exists()){
            String fileName = file.getName();
            // The name is an MD5 hex string with no dots, so the last dot is the extension dot.
            // For example, "<md5>.svga" becomes "<md5>".
            svgaName = fileName.substring(0, fileName.lastIndexOf("."));
            ARouter.getInstance()
                    .build("/interact/GiftPlayActivity")
                    .withString("svgaName", svgaName)
                    .navigation();
        }else{
            AsyncGiftCache asyncGiftCache = new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                @Override
                public void onPostExecute(File svgaFile) {

                    if(svgaFile != null && svgaFile.exists()){
                        String fileName = svgaFile.getName();
                        String name = fileName.substring(0, fileName.lastIndexOf("."));
                        ARouter.getInstance()
                                .build("/interact/GiftPlayActivity")
                                .withString("svgaName", name)
                                .navigation();
                    }
                }
            });
            asyncGiftCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgaUrl());
        }
    }

    private File getGiftFile(String url) {
        String fileName = Tools.md5(url);
        // The extension is taken from the last '.' anywhere in the URL, not only in its last path
        // segment.
        String type = url.substring(url.lastIndexOf("."));
        String videoPath = App.mContext.getCacheDir().getAbsolutePath();
        File file = new File(videoPath, "/svga/");
        // The file lives under the app cache's svga folder, named from the URL's MD5 plus the
        // extension. AsyncGiftCache is expected to write the downloaded file to this same path.
        return new File(file, fileName + type);
    }

    /**
     * 长按消息，不做处理
     *
     * @param view  自定义View
     * @param i     数据index
     * @param customizeMessage  自定义的Message
     * @param uiMessage          消息的封装类
     */
    @Override
    public void onItemLongClick(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {
    }


    /**
     * 用户点击对话框中的按钮后的动作
     *
     * @param view     自定义View
     * @param message  消息的封装类
     */
    @Override
    public void onItemLongClickAction(View view, int i, UIMessage message) {

    }


    /**
     * 新建View返回View，在这里创建自定义View
     *
     * @param context  上下文
     * @param group    View所在的ViewGroup
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_customize_message, null);
        ViewHolder holder = new ViewHolder(view, context);
        // bindView reads this holder back from the tag.
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the four sections that bindView toggles, along with the inflating context that
     * sendGift passes to AsyncSendGift.
     */
    static class ViewHolder{

        Context mContext;
        View cardView;
        TextView unknownTv;
        View askGiftView;
        View receiveGiftView;

        public ViewHolder(View view,Context context){
            mContext = context;
            cardView = view.findViewById(R.id.rc_item_customize_card_view);
            unknownTv = view.findViewById(R.id.rc_item_customize_unknown_tv);
            askGiftView = view.findViewById(R.id.rc_item_customize_ask_gift_view);
            receiveGiftView = view.findViewById(R.id.rc_item_customize_receive_gift_icon_layout);
        }
    }
}
