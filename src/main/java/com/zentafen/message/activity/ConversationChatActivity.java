/*
 * Runs a one-to-one chat screen on RongIM that subclasses finish by supplying gender parameters
 * and a paywall event index. The target id and conversation type come from the launch URI and
 * trigger a presenter profile lookup. That lookup's result in findDataCallBack fills rongUserInfo,
 * reveals the input extension, renders the cost bar and quick-reply row, and may insert a local
 * user-card message. Outgoing messages pass through onSend: text is sent to the presenter's
 * syncChatMessages instead of the SDK, and its result can re-send the text tagged "HighestPass" so
 * onSend lets it through. The send and conversation-click listeners are set at create, listener
 * setup and resume, and cleared on destroy.
 */
package com.zentafen.message.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ExtraMsgInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MsgRecordInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SimpleUserInfo;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.event.BeginnersStartEvent;
import com.zentafen.library.event.CallRecordMsgEvent;
import com.zentafen.library.event.ShowGIftEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.CenteredMessage;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.library.view.OperateSelectDialog;
import com.zentafen.library.view.ReportDialog;
import com.zentafen.library.view.UserRelatedDialog;
import com.zentafen.library.view.VideoPlayerFrame;
import com.zentafen.message.R;
import com.zentafen.message.entity.CostMessageInfo;
import com.zentafen.message.entity.RongUserInfo;
import com.zentafen.message.event.InvitationGiftEvent;
import com.zentafen.message.presenter.MessagePresenter;
import com.zentafen.message.service.MsgCoreService;
import com.zentafen.message.view.InviteCallDialog;

import io.rong.imkit.InputBar;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 功能描述：聊天界面
 **/
public abstract class ConversationChatActivity extends BaseCallPermissionMvpActivity<IBaseView, MessagePresenter>
        implements RongIM.ConversationClickListener, RongIM.OnSendMessageListener, IBaseView {
    /**
     * Starts with the URI title, is replaced by the nickname once the profile loads, and carries
     * the VIP badge as a right compound drawable.
     */
    protected TextView headerTv;
    protected View rightView;
    /**
     * Peer id from the launch URI. findUriParam compares against it to skip reloading the same
     * chat, and sends, local inserts and event filters all address it.
     */
    protected String targetId;
    /**
     * Null until a findRongUser call succeeds, so every use below either checks for null first or
     * runs only after the profile callback.
     */
    protected RongUserInfo rongUserInfo;
    protected View becomeVipView;
    /**
     * Hidden by setMessageCostValue in free-quota-only mode.
     */
    protected View getCoinsView;
    // 加载动画
    private LottieAnimationView progressBar;
    /**
     * Hides the cost bar and sets notShowThisTime, which keeps it hidden for the rest of this
     * activity's life.
     */
    protected View closeView;
    private Button feedbackBt;
    /**
     * Visible only for SYSTEM conversations; findUriParam sets it for each new target.
     */
    protected View bottomView;
    /**
     * Hidden by findUriParam until the profile callback decides whether input is allowed; it stays
     * hidden for SYSTEM conversations.
     */
    protected RongExtension rongExtension;
    /**
     * Its hint switches to a "sending" text while a text message waits on syncChatMessages, and is
     * restored when that result arrives.
     */
    private EditText inputEt;
    /**
     * Cost bar; its visibility and text are computed only in setMessageCostValue.
     */
    protected View costView;
    protected TextView costTv;
    // 用户头像和在线状态
    private ImageView avatarIv, onlineIv;
    /**
     * Parsed from the last path segment of the launch URI; SYSTEM disables input, the cost bar,
     * the report menu and the user-card check.
     */
    protected Conversation.ConversationType conversationType;
    /**
     * chatFlag is copied from the profile, passed to syncChatMessages, and when true keeps the
     * cost bar hidden. notShowThisTime is set only by the cost bar's close button.
     */
    protected boolean notShowThisTime, chatFlag = false;
    /**
     * Toggled by the "0" quick-reply item; while true, images, videos and VIP voice messages are
     * marked burn-after-reading, but only when the user's own state is 4.
     */
    private boolean destructFlag = true;

    /**
     * Registers the send interceptor immediately so onSend sees every message sent from this
     * screen, including ones from quick replies.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation_chat);
        RongIM.getInstance().setSendMessageListener(this);
        return true;
    }

    /**
     * View lookups must come before findUriParam, because it writes to bottomView, headerTv and
     * rongExtension, and initGiftEntrance needs rongExtension bound.
     */
    @Override
    protected void initViews() {
        becomeVipView = super.findViewById(R.id.activity_conversation_chat_become_vip_bt);
        getCoinsView = super.findViewById(R.id.activity_conversation_chat_get_coins_bt);
        progressBar = super.findViewById(R.id.activity_conversation_chat_progress_view);
        closeView = super.findViewById(R.id.activity_conversation_chat_cost_close_ib);
        feedbackBt = super.findViewById(R.id.activity_conversation_chat_feed_back_bt);
        bottomView = super.findViewById(R.id.activity_conversation_chat_bottom_view);
        costView = super.findViewById(R.id.activity_conversation_chat_cost_layout);
        avatarIv = super.findViewById(R.id.activity_conversation_chat_avatar_iv);
        onlineIv = super.findViewById(R.id.activity_conversation_chat_online_iv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        costTv = super.findViewById(R.id.activity_conversation_chat_cost_tv);
        ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());
        headerTv = super.findViewById(R.id.header_layout_content_tv);
        rongExtension = super.findViewById(R.id.rc_extension);
        inputEt = super.findViewById(R.id.rc_edit_text);
        findUriParam(super.getIntent());
        initGiftEntrance();
    }

    /**
     * The gift toggle lives inside the RongIM extension layout and may be absent, hence the null
     * check; when present it gets a shake animation and opens the gift dialog.
     */
    private void initGiftEntrance() {
        View giftView = rongExtension.findViewById(R.id.rc_gift_toggle);
        if (giftView != null) {
            Animation animation = super.shakeAnimation(2);
            giftView.startAnimation(animation);
            giftView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onGiftClick();
                }
            });
        }
    }

    /**
     * Builds the gift dialog through the ARouter path with targetId as an argument, then adds it
     * by transaction. commitAllowingStateLoss lets this run from event callbacks after state is
     * saved without throwing.
     */
    private void onGiftClick() {
        DialogFragment giftsDialog = (DialogFragment) ARouter.getInstance().build("/app/GiftsDialog")
                .withString("targetId", targetId).navigation();
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(giftsDialog, "giftsDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 初始化常用语栏
     */
    private void initCommentWords(boolean onlyRead) {
        LinearLayout commentLayout = rongExtension.findViewById(R.id.common_words_content_view);
        if (commentLayout != null) {
            commentLayout.removeAllViews();
            String[] commentsWords = findCommentWords(onlyRead);
            for (int i = 0; i < commentsWords.length; i++) {
                String commentWord = commentsWords[i];
                View itemView = LayoutInflater.from(App.mContext).inflate(R.layout.comment_word_item, null);
                ImageView commentWordIv = itemView.findViewById(R.id.comment_word_item_msg_iv);
                TextView commentWordTv = itemView.findViewById(R.id.comment_word_item_msg_tv);
                // The burn toggle starts with the selected icon; clicks flip destructFlag and swap
                // the icon.
                if ("0".equals(commentWord)) {
                    commentWordIv.setImageResource(R.mipmap.icon_check_destruct_sel);
                    commentWordTv.setVisibility(View.GONE);
                } else if ("-1".equals(commentWord)) {
                    itemView.setBackgroundResource(R.drawable.android_white_hollow_ripple_circle_style);
                    commentWordIv.setImageResource(R.mipmap.icon_small_call);
                    commentWordTv.setVisibility(View.GONE);
                } else if ("-2".equals(commentWord)) {
                    itemView.setBackgroundResource(R.drawable.android_gift_hollow_circle_style);
                    Animation animation = super.shakeAnimation(2);
                    commentWordIv.startAnimation(animation);
                    commentWordIv.setImageResource(R.mipmap.icon_msg_gift);
                    commentWordTv.setVisibility(View.GONE);
                } else {
                    commentWordIv.setVisibility(View.GONE);
                    commentWordTv.setText(commentWord);
                }
                // The item was inflated with a null parent and has no layout params. addView gives
                // it LinearLayout params, so the cast on the next line works only after this call.
                commentLayout.addView(itemView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Every item gets a left margin of item_16, and only the last one also gets a
                // right margin. With 9 items, items 0–7 get left only and item 8 gets both, so the
                // row has equal gaps and padded ends.
                layoutParams.setMargins(super.getResources().getDimensionPixelSize(R.dimen.item_16), 0,
                        i + 1 == commentsWords.length ? super.getResources().getDimensionPixelSize(R.dimen.item_16) : 0, 0);
                itemView.setLayoutParams(layoutParams);
                itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if ("0".equals(commentWord)) {
                            destructFlag = !destructFlag;
                            commentWordIv.setImageResource(destructFlag ? R.mipmap.icon_check_destruct_sel : R.mipmap.icon_check_destruct_nor);
                        } else if ("-1".equals(commentWord)) {
                            if (rongUserInfo != null) {
                                requestCallPermission(rongUserInfo);
                            }
                        } else if ("-2".equals(commentWord)) {
                            onGiftClick();
                        } else if (!StringUtils.isEmpty(commentWord)) {
                            sendCorrespondenceMsg(commentWord, targetId);
                        }
                    }
                });
            }
        }
    }

    /**
     * 收到当前聊天用户的通话记录事件时发起视频通话
     */
    public void onEventMainThread(@NonNull CallRecordMsgEvent callInfoEvent) {
        String targetId = callInfoEvent.getTargetId();
        if (rongUserInfo != null && rongUserInfo.getUserId().equals(targetId)) {
            requestCallPermission(rongUserInfo);
        }
    }

    @Override
    public void requestCallPermission(Object paramObj) {
        super.requestCallPermission(paramObj);
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            super.requestPermission(10040);
        } else {
            UIHelper.startVideoCallActivity((BaseUserInfo) paramObj);
        }
    }

    /**
     * Picks the token list by the user's own state. State 0 gives call and gift; otherwise, when
     * onlyRead is false and state is not 2, it gives burn toggle and gift; else call, burn toggle
     * and gift. The only caller passes true, so for example state 4 yields the nine-entry third
     * list. Each list ends with four fixed literals and two string resources.
     */
    private String[] findCommentWords(boolean onlyRead) {
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        if (userInfo.getState() == 0) {
            return new String[]{"-1", "-2", "\uD83E\uDD17\uFE0F", "\uD83D\uDE0D", "\uD83D\uDE09",
                    "(\u0b68\u0b67\u2022\u0348\u1d17\u2022\u0348)\u25de\ufe0e\u1dab\u1d52\u1d5b\u1d49 \u2661",
                    UIHelper.getString(R.string.lab_good_to_see_you),
                    UIHelper.getString(R.string.lab_hi_there)};
        } else if (!onlyRead && userInfo.getState() != 2) {
            return new String[]{"0", "-2", "\uD83E\uDD17\uFE0F", "\uD83D\uDE0D", "\uD83D\uDE09",
                    "(\u0b68\u0b67\u2022\u0348\u1d17\u2022\u0348)\u25de\ufe0e\u1dab\u1d52\u1d5b\u1d49 \u2661",
                    UIHelper.getString(R.string.lab_good_to_see_you),
                    UIHelper.getString(R.string.lab_hi_there)};
        } else {
            return new String[]{"-1", "0", "-2", "\uD83E\uDD17\uFE0F", "\uD83D\uDE0D", "\uD83D\uDE09",
                    "(\u0b68\u0b67\u2022\u0348\u1d17\u2022\u0348)\u25de\ufe0e\u1dab\u1d52\u1d5b\u1d49 \u2661",
                    UIHelper.getString(R.string.lab_good_to_see_you),
                    UIHelper.getString(R.string.lab_hi_there)};
        }
    }

    /**
     * A reused instance receives a new URI here; findUriParam reloads only if the target id
     * changed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        findUriParam(intent);
    }

    /**
     * Expects a URI with targetId and title query parameters and a last path segment naming the
     * conversation type. Upper-casing with Locale.US turns "private" into "PRIVATE" for valueOf on
     * any device locale; a name with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    private void findUriParam(Intent intent) {
        Uri uri = intent.getData();
        String curId = uri.getQueryParameter("targetId");
        // On first launch targetId is null, so equals returns false and loading proceeds; the same
        // id again returns early.
        if (curId.equals(targetId)) {
            return;
        }
        targetId = curId;
        String titleContent = uri.getQueryParameter("title");
        String conversationTypeStr = uri.getLastPathSegment().toUpperCase(Locale.US);
        conversationType = Conversation.ConversationType.valueOf(conversationTypeStr);
        int bottomViewVisibility = conversationType == Conversation.ConversationType.SYSTEM ? View.VISIBLE : View.GONE;
        bottomView.setVisibility(bottomViewVisibility);
        headerTv.setText(titleContent);
        rongExtension.setVisibility(View.GONE);
        // Asynchronous: the result arrives in findDataCallBack under the "findRongUser" tag, which
        // reveals the extension.
        mPresenter.findRongUser(targetId);
        // Shows a cached avatar right away, if any; it is set again after the profile refreshes
        // the cache.
        setUserAvatar(targetId);
        setInputBarStyle();
    }

    /**
     * Subclasses may override this to choose another input bar layout.
     */
    protected void setInputBarStyle() {
        // 不显示默认的语音消息UI
        rongExtension.setInputBarStyle(InputBar.Style.STYLE_SWITCH_CONTAINER_EXTENSION);
    }

    /**
     * Reads the SDK's cached user info; with no cached entry or no portrait, the image view is
     * left as it is. Glide applies a circle crop, then a center crop, with the default avatar as
     * placeholder.
     */
    private void setUserAvatar(String userId) {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        if (userInfo != null && userInfo.getPortraitUri() != null) {
            int defaultPortrait = R.drawable.svg_man_avatar_nor;
            CircleCrop circleCrop = new CircleCrop();
            CenterCrop centerCrop = new CenterCrop();
            RequestOptions requestOptions = new RequestOptions().placeholder(defaultPortrait)
                    .transform(circleCrop, centerCrop);
            Glide.with(App.mContext).load(userInfo.getPortraitUri()).apply(requestOptions).into(avatarIv);
        }
    }

    /**
     * These five views are the ones whose ids onDelayClick branches on. The conversation-click
     * listener is process-wide and is set again in onResume.
     */
    @Override
    protected void initListener() {
        RongIM.setConversationClickListener(this);
        rightView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
        feedbackBt.setOnClickListener(new ClickListener());
        getCoinsView.setOnClickListener(new ClickListener());
        becomeVipView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_conversation_chat_feed_back_bt) {
            // 进入反馈
            ARouter.getInstance().build("/main/FeedbackActivity").navigation();
        } else if (view.getId() == R.id.activity_conversation_chat_cost_close_ib) {
            // 不在显示
            costView.setVisibility(View.GONE);
            notShowThisTime = true;
        } else if (view.getId() == R.id.activity_conversation_chat_get_coins_bt) {
            // 进入充值页面
            UIHelper.startBuyCoinsActivity();
        } else if (view.getId() == R.id.activity_conversation_chat_become_vip_bt) {
            startPlayActivity();
        } else if (view.getId() == R.id.header_layout_right_operate_view) {
            // The block and report actions need the loaded profile, so the menu does nothing
            // before it arrives.
            if (rongUserInfo == null) {
                return;
            }
            // 拉黑和举报操作
            OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
            operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                @Override
                public void onBlock() {
                    showBlockDialog(rongUserInfo);
                }

                @Override
                public void onReport() {
                    showReportDialog(rongUserInfo);
                }
            });
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(operateSelectDialog, "operateSelectDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Button 1 blocks and button 2 only dismisses. The block request's result comes back in
     * findDataCallBack under the "blockUser" tag, which closes this screen on success.
     */
    private void showBlockDialog(RongUserInfo rongUserInfo) {
        UserRelatedDialog userRelatedDialog = new UserRelatedDialog();
        userRelatedDialog.setUserRelatedListener(new UserRelatedDialog.UserRelatedListener() {
            @Override
            public void operateBt1Click(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
                mPresenter.blockUser(rongUserInfo.getUserId(), true);
            }

            @Override
            public void operateBt2Click(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        Bundle bundle = new Bundle();
        // The title is formatted with the peer's nickname.
        bundle.putString("title", UIHelper.getString(R.string.lab_block_title, rongUserInfo.getNickName()));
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
     * Passes the peer id to the dialog, and the reason the user picks goes to reportUser. The
     * "reportUser" result is handled in findDataCallBack the same way as a block.
     */
    private void showReportDialog(RongUserInfo rongUserInfo) {
        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setUserReportListener(new ReportDialog.UserReportListener() {
            @Override
            public void userReportClick(DialogFragment dialogFragment, String reportResult) {
                dialogFragment.dismissAllowingStateLoss();
                mPresenter.reportUser(rongUserInfo.getUserId(), reportResult, true);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("userId", rongUserInfo.getUserId());
        reportDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(reportDialog, "reportDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Non-VIP users are sent to the paywall. VIP users get no action for their own avatar or in
     * SYSTEM conversations. The portrait's extra JSON is parsed into SimpleUserInfo, and Gson
     * returns null for a null string. Opening is skipped when neither source has info or either
     * reports state 2. Always returns true, so the SDK does no default handling.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (AppUserManager.Instance().isVipFlag()) {
            if (this.conversationType == Conversation.ConversationType.SYSTEM || userInfo.getUserId().equals(baseUserInfo.getUserId())) {
                return true;
            }
            SimpleUserInfo simpleUserInfo = new Gson().fromJson(userInfo.getExtra(), SimpleUserInfo.class);
            if (simpleUserInfo == null && rongUserInfo == null) {
                return true;
            }
            if (simpleUserInfo != null && simpleUserInfo.getState() == 2) {
                return true;
            }
            if (rongUserInfo != null && rongUserInfo.getState() == 2) {
                return true;
            }
            Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("userId", userInfo.getUserId()).appendQueryParameter("nickName", userInfo.getName()).build();
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            super.startActivity(intent);
        } else {
            startPlayActivity();
        }
        return true;
    }

    /**
     * Returning false leaves long presses to the SDK's own handling; the same holds for message
     * click and long click below.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    /**
     * Wraps the tapped link and a localized title in a WebInfo, sends it as JSON in the
     * webInfoJson parameter of the NetWeb deep link, and returns true so the SDK does not open the
     * link itself.
     */
    @Override
    public boolean onMessageLinkClick(Context context, String s, Message message) {
        WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_detail), s);
        Uri uri = Uri.parse("stis://" + getApplicationInfo().processName).buildUpon()
                .appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        super.startActivity(intent);
        return true;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    /**
     * 消息发送前的拦截处理
     *
     * @param message 消息
     */
    @Override
    public Message onSend(Message message) {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (rongUserInfo != null && rongUserInfo.isBlockFlag()) {
            // 拉黑不能发送消息
            showGeneralMsgDialog(UIHelper.getString(R.string.lab_no_allow_chat));
            return null;
        }
        if (rongUserInfo != null && !rongUserInfo.isCanContactsFlag()) {
            // 联系人不同意联系
            String reply = rongUserInfo.getGender() == 1 ? "she" : "he";
            String gender = rongUserInfo.getGender() == 1 ? "her" : "him";
            showGeneralMsgDialog(UIHelper.getString(R.string.lab_sorry_contact_he, reply, gender));
            return null;
        }
        // Set only by sendCorrespondenceMsg with its bypass flag. Without this check, a
        // server-approved resend would be diverted to syncChatMessages again.
        if ("HighestPass".equals(message.getExtra())) {
            msgCoreService();
            return message;
        }
        Class<? extends MessageContent> aClass = message.getContent().getClass();
        if (aClass.isAssignableFrom(GeneralCallMessage.class) || aClass.isAssignableFrom(CenteredMessage.class)
                || aClass.isAssignableFrom(CustomizeMessage.class)) {
            // 自定义消息直接发送
            msgCoreService();
            return message;
        } else if (aClass.isAssignableFrom(ImageMessage.class) || aClass.isAssignableFrom(SightMessage.class)) {
            // Applies to images and videos for all users; only the burn marking depends on own
            // state 4 and destructFlag.
            if (baseUserInfo.getState() == 4 && destructFlag) {
                // 生成阅后即焚
                message.getContent().setDestruct(true);
                message.getContent().setDestructTime(5L);
            }
            msgCoreService();
            return message;
        } else if (aClass.isAssignableFrom(VoiceMessage.class)) {
            // 音频时才进入开通会员和充值
            if (baseUserInfo.isVipFlag()) {
                if (baseUserInfo.getState() == 4 && destructFlag) {
                    // 生成阅后即焚
                    message.getContent().setDestruct(true);
                    message.getContent().setDestructTime(5L);
                }
                msgCoreService();
                return message;
            } else {
                // 提醒成为会员
                startPlayActivity();
                return null;
            }
        } else if (aClass.isAssignableFrom(TextMessage.class)) {
            // Text is never sent by the SDK from here. The content goes to the presenter with the
            // peer's locale, defaulting to "en" before the profile loads, and the outcome arrives
            // in findDataCallBack under "syncChatMessages".
            inputEt.setHint(R.string.lab_sending_message);
            String msg = ((TextMessage) message.getContent()).getContent();
            String languageStr = "en";
            if (rongUserInfo != null) {
                languageStr = rongUserInfo.getLocale();
            }
            // 文本消息先同步到服务端，由服务端结果决定后续处理
            mPresenter.syncChatMessages(msg, targetId, languageStr, chatFlag);
            return null;
        }
        // Any other content type is sent unchanged after starting the record service.
        msgCoreService();
        return message;
    }

    /**
     * 消息发送后启动消息记录服务
     */
    private void msgCoreService() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (baseUserInfo != null && baseUserInfo.getState() != 4) {
            String sendUserId = baseUserInfo.getUserId();
            boolean objAnchorFlag = rongUserInfo != null && rongUserInfo.getState() == 4;
            MsgRecordInfo recordInfo = new MsgRecordInfo(sendUserId, targetId);
            Intent coreService = new Intent(this, MsgCoreService.class);
            coreService.putExtra("objAnchorFlag", objAnchorFlag);
            coreService.putExtra("recordInfo", recordInfo);
            UIHelper.startService(coreService);
        }
    }

    /**
     * Reports true only when the SDK passed no error code.
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // 发送消息回调
        return sentMessageErrorCode == null;
    }

    /**
     * Shows a one-message dialog. onSend uses it to explain why a send was blocked.
     */
    private void showGeneralMsgDialog(String desc) {
        GeneralMsgDialog generalMsgDialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg", desc);
        generalMsgDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(generalMsgDialog, "generalMsgDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The dialog gets the subclass's gender parameters and the peer profile. It cannot be
     * cancelled, so the user must choose; the statistics event fires on either choice, and only a
     * positive choice starts the call flow.
     */
    private void inviteCall(RongUserInfo rongUserInfo) {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        InviteCallDialog inviteCallDialog = new InviteCallDialog();
        Bundle bundle = new Bundle();
        int[] params = getGenderParams();
        bundle.putIntArray("genderParams", params);
        bundle.putParcelable("userInfo", rongUserInfo);
        inviteCallDialog.setArguments(bundle);
        inviteCallDialog.setOnClickListener(new InviteCallDialog.OnClickListener() {
            @Override
            public void onOperateClick(boolean operate) {
                Tools.statisticsEvent("Msg_video_call_request");
                if (operate) {
                    requestCallPermission(rongUserInfo);
                }
            }
        });
        inviteCallDialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(inviteCallDialog, "inviteCallDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected abstract int[] getGenderParams();

    /**
     * Opens the paywall with targetId in the extra map and the subclass's event name and index.
     */
    protected void startPlayActivity() {
        HashMap<String, String> map = new HashMap<>();
        map.put("targetId", targetId);
        PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
        UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex(), map);
    }

    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    /**
     * Parses the sync result, refreshes the cost bar with the returned message count and coins,
     * and when type is 2 stores those coins as the user's current balance.
     */
    protected CostMessageInfo syncChatMessagesResult(Result result) {
        Gson gson = new Gson();
        CostMessageInfo costMessageInfo = gson.fromJson(result.getData(), CostMessageInfo.class);
        setMessageCostValue(costMessageInfo.getMessageCount(), costMessageInfo.getCoins());
        if (costMessageInfo.getType() == 2) {
            UserCoinsMinutes coinsMinutes = new UserCoinsMinutes(costMessageInfo.getCoins());
            AppUserManager.Instance().refreshMyCoinsMinutes(coinsMinutes);
        }
        return costMessageInfo;
    }

    /**
     * Stores the id's string form on MainTabType.All and wraps it in a one-element array, the same
     * array type as the parameter of the MainTabType varargs handler below.
     */
    protected Object getBlockReportEventObj(Object obj) {
        MainTabType mainTabType = MainTabType.All;
        mainTabType.setValue(obj.toString());
        return new MainTabType[]{mainTabType};
    }

    @Override
    public void findDataCallBack(Result result, Object param) {
        if ("syncChatMessages".equals(result.getTag())) {
            // Result code 20002 offers a video call, 20003 inserts a centered marker, and 20005
            // re-sends the original text with the full extra JSON attached and the bypass flag
            // set, so onSend sends it instead of syncing again.
            if (result.isSuccess() && result.getCode() == 200) {
                CostMessageInfo costMessageInfo = syncChatMessagesResult(result);
                if (costMessageInfo.getResultCode() == 20002) {
                    // 邀请视频通话
                    if (rongUserInfo != null) {
                        inviteCall(rongUserInfo);
                    }
                } else if (costMessageInfo.getResultCode() == 20003) {
                    // 插入居中消息
                    insertCenterMessage();
                } else if (costMessageInfo.getResultCode() == 20005) {
                    // 私聊加签
                    String JsonInfo = costMessageInfo.getExtra();
                    Gson gson = new Gson();
                    ExtraMsgInfo extraMsgInfo = gson.fromJson(JsonInfo, ExtraMsgInfo.class);
                    sendCorrespondenceMsg(extraMsgInfo.getOriginTxt(), targetId, JsonInfo, true);
                }
            } else if (result.getCode() == 20001) {
                BeginnersStartEvent event = new BeginnersStartEvent(targetId);
                event.setPlayEventNameIndex(getPlayEventNameIndex());
                EventBusManager.Instance().post(event);
            } else if (result.getCode() == 20004 && param != null) {
                // 插入发送消息
                insertOutgoingMessage(param.toString());
            }
            // Runs for every sync outcome, so the "sending" hint set in onSend is always cleared.
            inputEt.setHint(R.string.lab_msg_hail);
        } else if ("blockUser".equals(result.getTag()) || "reportUser".equals(result.getTag())) {
            // On success it posts the refresh event, removes the conversation with that user,
            // shows a toast and closes the screen; any failure only shows a toast.
            if (result.isSuccess() && result.getCode() == 200) {
                Object object = getBlockReportEventObj(param);
                EventBusManager.Instance().post(object);
                Tools.removeConversation(param.toString());
                UIHelper.showToast(R.string.lab_success);
                // 页面关闭
                super.finish();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findRongUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                rongUserInfo = gson.fromJson(result.getData(), RongUserInfo.class);
                if (rongUserInfo != null && !StringUtils.isEmpty(rongUserInfo.getUserId())) {
                    chatFlag = rongUserInfo.isChatFlag();
                    UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
                    // With no stored balance, zero coins are used for the cost bar.
                    int costPrice = coinsMinutes != null ? coinsMinutes.getCoins() : 0;
                    setMessageCostValue(rongUserInfo.getFreeChatNum(), costPrice);
                    // Refreshing the SDK cache first lets setUserAvatar below read the new
                    // portrait.
                    UserInfo userInfo = Tools.getCacheRongUser(rongUserInfo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    headerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            rongUserInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);
                    // An active location of -1 hides the online dot.
                    onlineIv.setVisibility(rongUserInfo.getActiveLocation() != -1 ? View.VISIBLE : View.GONE);
                    // A deleted peer's conversation is removed from the list, but the screen stays
                    // open.
                    if (rongUserInfo.isDelFlag()) {
                        Tools.removeConversation(rongUserInfo.getUserId());
                    }
                    headerTv.setText(rongUserInfo.getNickName());
                    setUserAvatar(rongUserInfo.getUserId());
                    // 获取消息记录
                    getLatestMessages(rongUserInfo);
                }
            }
            // Everything from here runs whether or not the lookup succeeded, so the loader always
            // stops and the extension is shown for non-SYSTEM chats even without a profile.
            boolean operateStatus = false;
            if (conversationType == Conversation.ConversationType.SYSTEM) {
                operateStatus = true;
            }
            rongExtension.setVisibility(operateStatus ? View.GONE : View.VISIBLE);
            // The report menu is only ever made visible here, never hidden.
            if (isShowBlockReportOperate(operateStatus)) {
                rightView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            progressBar.cancelAnimation();
            // Built with onlyRead true after the extension is shown, so findCommentWords never
            // uses its second list.
            initCommentWords(true);
        }
    }

    /**
     * Hides block and report in SYSTEM conversations, when the user's own state is 2, 4 or 5, and
     * when the peer's state is 2.
     */
    private boolean isShowBlockReportOperate(boolean systemFlag) {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        boolean waitFlag = baseUserInfo.getState() == 2 ||
                baseUserInfo.getState() == 4 ||
                baseUserInfo.getState() == 5;
        boolean blockFlag = rongUserInfo != null && rongUserInfo.getState() == 2;
        return !systemFlag && !waitFlag && !blockFlag;
    }

    /**
     * 设置消息花费
     */
    protected void setMessageCostValue(int freeChatNum, int myCoins) {
        boolean coinsOver100 = myCoins > 100;
        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        boolean systemFlag = conversationType == Conversation.ConversationType.SYSTEM;
        AppConfigInfo appConfigInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        boolean coinsPaidChatFlag = appConfigInfo != null && appConfigInfo.isCoinsPaidChatFlag();
        boolean freePaidChatFlag = appConfigInfo != null && appConfigInfo.isFreePaidChatFlag();
        boolean paidVisibilityFlag = (coinsPaidChatFlag && !coinsOver100) || (!coinsPaidChatFlag && freePaidChatFlag);
        boolean operateStatus = !chatFlag && !vipFlag && !systemFlag && !notShowThisTime && paidVisibilityFlag;
        costView.setVisibility(operateStatus ? View.VISIBLE : View.GONE);
        // A hidden bar needs no text, so the rest is skipped.
        if (costView.getVisibility() == View.GONE) {
            return;
        }
        String becomeVipStr = UIHelper.getString(R.string.lab_message_become_vip_for_free);
        if (freePaidChatFlag && !coinsPaidChatFlag) {
            // 只有免费条数，没有金币
            costTv.setText(UIHelper.getString(R.string.lab_message_free_tip_alert, freeChatNum, becomeVipStr));
            getCoinsView.setVisibility(View.GONE);
        } else {
            // A positive free count is shown as is. At zero or below, the user's coins are shown
            // and stored. For example, with 0 free messages, 50 coins and msgCostGold 0: coins is
            // 50, costValue falls back to 10, and the cost string is used.
            int coins = freeChatNum;
            if (freeChatNum <= 0) {
                coins = myCoins;
                UserCoinsMinutes userCoinsMinutes = new UserCoinsMinutes(coins);
                AppUserManager.Instance().refreshMyCoinsMinutes(userCoinsMinutes);
            }
            int resourcesStrId = freeChatNum > 0 ? R.string.lab_message_free_coins_alert : R.string.lab_message_cost_coins_alert;
            int costValue = appConfigInfo == null ? 10 : appConfigInfo.getMsgCostGold();
            costValue = costValue == 0 ? 10 : costValue;
            costTv.setText(UIHelper.getString(resourcesStrId, coins, costValue, becomeVipStr));
        }
    }

    /**
     * Loads up to 15 latest private messages for non-SYSTEM chats with a peer whose state is not
     * 2. If fewer than 10 came back and none is a user card, it inserts one. For example, with 3
     * messages whose last element was sent at T, the card gets T − 300000 ms.
     */
    private void getLatestMessages(RongUserInfo rongUserInfo) {
        if (conversationType != Conversation.ConversationType.SYSTEM && rongUserInfo.getState() != 2) {
            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, rongUserInfo.getUserId(),
                    15, new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messageList) {
                            int messageCount = messageList.size();
                            if (messageCount < 10 && !checkInsertUserCard(messageList)) {
                                String userId = rongUserInfo.getUserId();
                                long dateTime = messageCount == 0 ? Tools.dateTransformBetweenTimeZone() :
                                        messageList.get(messageCount - 1).getSentTime();
                                insertIncomingMessage(rongUserInfo, userId, dateTime - 5 * 60 * 1000L);
                            }
                        }

                        // Scans for a CustomizeMessage whose extra is "userCard", the marker
                        // insertIncomingMessage writes, so each conversation gets at most one card
                        // from this path.
                        private boolean checkInsertUserCard(List<Message> messageList) {
                            for (Message message : messageList) {
                                Class<? extends MessageContent> aClass = message.getContent().getClass();
                                if (aClass.isAssignableFrom(CustomizeMessage.class) &&
                                        "userCard".equals(((CustomizeMessage) message.getContent()).getExtra())) {
                                    return true;
                                }
                            }
                            return false;
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            UIHelper.log("检查聊天消息失败.");
                        }
                    });
        }
    }

    /**
     * Inserts the card locally as an incoming message from the peer at the given time; nothing is
     * sent to the server, and the callbacks only log.
     */
    private void insertIncomingMessage(RongUserInfo rongUserInfo, String userId, long dateTime) {
        UserInfo userInfo = Tools.getCacheRongUser(rongUserInfo);
        Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(1);
        CustomizeMessage customizeMessage = new CustomizeMessage(1, null, "userCard");
        customizeMessage.setUserInfo(userInfo);
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE,
                rongUserInfo.getUserId(), userId, receivedStatus, customizeMessage, dateTime, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        UIHelper.log("插入用户名片成功.");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        UIHelper.log("插入用户名片消息失败." + errorCode);
                    }
                });
    }

    /**
     * Adds a text to local history as a read outgoing message at the current time, without sending
     * it.
     */
    private void insertOutgoingMessage(String msg) {
        long dateTime = Tools.dateTransformBetweenTimeZone();
        Message.SentStatus sentStatus = Message.SentStatus.READ;
        TextMessage info = TextMessage.obtain(msg);
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, sentStatus, info, dateTime, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                UIHelper.log("插入发送假象消息成功.");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                UIHelper.log("插入发送假象消息失败." + errorCode);
            }
        });
    }

    /**
     * 自己向当前聊天用户赠送邀请礼物后插入居中消息
     */
    public void onEventMainThread(@NonNull InvitationGiftEvent invitationGiftEvent) {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (targetId.equals(invitationGiftEvent.getReceiveUserId()) &&
                baseUserInfo.getUserId().equals(invitationGiftEvent.getSendUserId())) {
            insertCenterMessage();
        }
    }

    /**
     * Inserts a local centered marker as a sent message timestamped 2000 ms after now.
     */
    private void insertCenterMessage() {
        Message.SentStatus sentStatus = Message.SentStatus.SENT;
        UserInfo userInfo = Tools.getCacheRongUser(rongUserInfo);
        long dateTime = Tools.dateTransformBetweenTimeZone();
        CenteredMessage customizeMessage = new CenteredMessage(1, null, null);
        customizeMessage.setUserInfo(userInfo);
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, sentStatus, customizeMessage,
                dateTime + 2000, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        UIHelper.log("插入居中消息成功.");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        UIHelper.log("插入居中消息失败." + errorCode);
                    }
                });
    }

    /**
     * 收到全部刷新事件时更新消息花费
     */
    public void onEventMainThread(@NonNull MainTabType... tabType) {
        int i = 0;
        for (MainTabType type : tabType) {
            if (type == MainTabType.All) {
                i++;
            }
        }
        if (i != 0 && rongUserInfo != null) {
            UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
            int coins = coinsMinutes != null ? coinsMinutes.getCoins() : 0;
            setMessageCostValue(rongUserInfo.getFreeChatNum(), coins);
        }
    }

    /**
     * No extra and no bypass, so the text takes onSend's sync path.
     */
    private void sendCorrespondenceMsg(String msgContent, String senderId) {
        sendCorrespondenceMsg(msgContent, senderId, null, false);
    }

    /**
     * 发送文本消息
     *
     * @param msgContent            消息内容
     * @param senderId              接收人
     * @param tempHiddenUserId      消息附加信息
     * @param highestPassHiddenFlag 是否直接放行发送
     */
    private void sendCorrespondenceMsg(String msgContent, String senderId, String tempHiddenUserId,
                                       boolean highestPassHiddenFlag) {
        TextMessage textMessage = TextMessage.obtain(msgContent);
        textMessage.setExtra(tempHiddenUserId);
        // 创建消息实例
        Message tempMessage = Message.obtain(senderId, Conversation.ConversationType.PRIVATE, textMessage);
        if (highestPassHiddenFlag) {
            tempMessage.setExtra("HighestPass");
        }
        RongIM.getInstance().sendMessage(tempMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                // 发送前回调
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                // 发送消息成功回调
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // 发送消息失败回调
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    public void onEventMainThread(@NonNull ShowGIftEvent giftEvent) {
        onGiftClick();
    }

    /**
     * Pauses an inline video if the message list currently shows one.
     */
    @Override
    protected void onPause() {
        VideoPlayerFrame playVideoFrame = getPlayFrame();
        if (playVideoFrame != null) {
            playVideoFrame.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        VideoPlayerFrame playVideoFrame = getPlayFrame();
        if (playVideoFrame != null) {
            playVideoFrame.onResume();
        }
        // A chat opened above this one clears both listeners when it closes, so they are set
        // again here.
        RongIM.getInstance().setSendMessageListener(this);
        RongIM.setConversationClickListener(this);
        super.onResume();
    }

    /**
     * Releases the inline player, then clears the process-wide listeners so the SDK no longer
     * calls into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        VideoPlayerFrame playVideoFrame = getPlayFrame();
        if (playVideoFrame != null) {
            playVideoFrame.releaseVodPlayer();
        }
        RongIM.getInstance().setSendMessageListener(null);
        RongIM.setConversationClickListener(null);
        super.onDestroy();
    }

    /**
     * Returns the first view with the video frame id in the hierarchy, or null when no video item
     * is on screen.
     */
    private VideoPlayerFrame getPlayFrame() {
        return super.findViewById(R.id.rc_item_customize_video_frame);
    }
}
