/*
 * Runs the answer screen for an incoming video call: it shows the caller, plays a looping ringtone
 * and previews the local camera, then joins the call or declines it. initViews parses the
 * VideoCallInfo JSON from the launching intent into objUserInfo and channelInfo, which nearly
 * every later method reads. Accepting checks permissions and asks the presenter to validate the
 * channel; findDataCallBack then joins the RTC channel or refuses it. Event handlers named
 * onEventMainThread swap the UI to in-call controls, bind the remote video and run a countdown,
 * whose periodic refreshes come back through the presenter to restart it and update the coin
 * balance. Subclasses supply gender avatar parameters and the expiry and buy-coins dialogs.
 */
package com.zentafen.interact.activity;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.interact.R;
import com.zentafen.interact.adapter.VideoMsgAdapter;
import com.zentafen.interact.entity.CallMsgInfo;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.interact.entity.ChannelInfo;
import com.zentafen.interact.entity.VideoCallInfo;
import com.zentafen.interact.entity.VideoMsgInfo;
import com.zentafen.interact.event.JoinChannelEvent;
import com.zentafen.interact.event.UserJoinedEvent;
import com.zentafen.interact.event.UserOfflineEvent;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.interact.service.CallReportService;
import com.zentafen.interact.utils.CountDownTimer;
import com.zentafen.interact.view.CallInputMethodDialog;
import com.zentafen.interact.view.GiftsDialog;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ExtraMsgInfo;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.CallGiftEvent;
import com.zentafen.library.event.CallMsgEvent;
import com.zentafen.library.event.DeclineEvent;
import com.zentafen.library.event.DismissDialogEvent;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.ISendGiftMessageCallback;
import com.zentafen.library.listener.VideoPlayListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.VideoPlayerFrame;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 远端来电接听页面
 */
public abstract class RemoteCallActivity extends BaseCallPermissionMvpActivity<IBaseView, InteractPresenter> implements IBaseView {
    /**
     * The caller, set once in initViews. DeclineEvent compares its id to decide whether a decline
     * belongs to this screen. It is protected so subclasses can read it.
     */
    protected BaseUserInfo objUserInfo;
    /**
     * Holds the channel id, answer token, answer uid, max seconds and free flag. It is set in
     * initViews, and every method that reads it assumes initViews has already run.
     */
    private ChannelInfo channelInfo;
    /**
     * The caller's locale, sent back in outgoing call messages and in chat sync requests.
     */
    private String callerLocale;
    private ImageView objSmallAvatarIv;
    private FrameLayout mRemoteContainer;
    private View turnDeclineView;
    private FrameLayout mLocalContainer;
    private ImageView objMaxAvatarIv;
    private View outDeclineView;
    /**
     * Plays the caller's cached cover video over the large avatar, when such a file exists.
     */
    private VideoPlayerFrame playerFrame;
    private View sendGiftView;
    private TextView msgContentTv;
    private View turnGroup;
    private VideoMsgAdapter videoMsgAdapter;
    private TextView downTimeTv;
    private View outGroup;
    private View acceptView;
    private TextView objNameTv;
    private TextView freeTagTv;
    private ListView listView;
    private TextView coinsTv;
    /**
     * The ringtone player. It is null once released, which is what makes repeated releases
     * harmless.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created only after the remote user joins. It is null before then and after releaseDownTimer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Keeps the last pay dialog so that showBuyCoins1500Dialog can skip opening a second one while
     * the first is still showing.
     */
    private DialogFragment coinsPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
        //锁屏时显示窗口并保持亮屏
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_remote_call);
        return true;
    }
    /**
     * Builds the analytics bundle with the remote user as caller and the local user as the called
     * party. Both users and the channel must be non-null.
     */
    private Bundle getEventParams(BaseUserInfo objUserInfo, ChannelInfo channelInfo) {
        BaseUserInfo myInfo = AppUserManager.Instance().getBaseUserInfo();
        Bundle bundle = new Bundle();
        bundle.putString("callerUid", objUserInfo.getUserId());
        bundle.putString("calledUid", myInfo.getUserId());
        bundle.putString("channelId",channelInfo.getChannelId());
        return bundle;
    }
    @Override
    protected void initViews() {
        // Marks the shared engine manager as busy for the life of this screen. Each exit path
        // (decline, expiry, leave, destroy) sets it back to false.
        AgoraEngineManager.Instance().setCalling(true);
        // The launching intent must carry dataJson, a Gson-serialized VideoCallInfo;
        // sendGeneralCallMessage rebuilds the same shape when replying.
        String dataJson = super.getIntent().getStringExtra("dataJson");
        VideoCallInfo videoCallInfo = new Gson().fromJson(dataJson, VideoCallInfo.class);
        objUserInfo = videoCallInfo.getUser();
        channelInfo = videoCallInfo.getItem();
        callerLocale = videoCallInfo.getCallerLocale();


        objSmallAvatarIv = super.findViewById(R.id.activity_remote_call_obj_small_avatar_iv);
        mRemoteContainer = super.findViewById(R.id.activity_remote_call_remote_frame_view);
        turnDeclineView = super.findViewById(R.id.activity_remote_call_turn_decline_view);
        mLocalContainer = super.findViewById(R.id.activity_remote_call_local_frame_view);
        objMaxAvatarIv = super.findViewById(R.id.activity_remote_call_obj_max_avatar_iv);
        outDeclineView = super.findViewById(R.id.activity_remote_call_out_decline_view);
        playerFrame = super.findViewById(R.id.activity_remote_call_obj_cover_player);
        sendGiftView = super.findViewById(R.id.activity_remote_call_send_gift_view);
        msgContentTv = super.findViewById(R.id.activity_remote_call_msg_content_tv);
        turnGroup = super.findViewById(R.id.activity_remote_call_turn_group_view);
        // The adapter starts with the single system rule message from getSystemMsgs, and it is
        // attached to the list further down.
        videoMsgAdapter = new VideoMsgAdapter(this, this.getSystemMsgs());
        downTimeTv = super.findViewById(R.id.activity_remote_call_down_time_tv);
        outGroup = super.findViewById(R.id.activity_remote_call_out_group_view);
        acceptView = super.findViewById(R.id.activity_remote_call_accept_view);
        objNameTv = super.findViewById(R.id.activity_remote_call_obj_name_tv);
        Bundle params = getEventParams(objUserInfo, channelInfo);
        freeTagTv = super.findViewById(R.id.activity_remote_call_free_tv);
        listView = super.findViewById(R.id.activity_remote_call_msg_list);
        coinsTv = super.findViewById(R.id.activity_remote_call_coins_tv);

        Tools.statisticsEvent("called_open_answer",params);
        initFreeTagView(channelInfo, freeTagTv);
        listView.setAdapter(videoMsgAdapter);
        // Reports the screen opening to CallReportService as a status code.
        callStatusReport(22);
        // Order: cover video, local preview, ringtone, then the caller's avatar and name.
        // setupLocalVideo needs the engine that AgoraEngineManager already holds.
        initCoverPlayFrame();
        setupLocalVideo();
        playAnswerAudio();
        initUserView();
    }

    /**
     * Plays the cover only from a previously cached file and never downloads here. When no cover
     * URI is set or the file is absent, the large avatar image is left as is.
     */
    private void initCoverPlayFrame() {
        File file = coverVideoFile(objUserInfo.getUserId(), objUserInfo.getCoverVideoUri());
        if (file == null || !file.exists()) {
            return;
        }
        this.playerFrame.initAliVcMediaPlayer(new VideoPlayListener(this.playerFrame, this.objMaxAvatarIv), false);
        this.playerFrame.setVideoPath(file.getAbsolutePath());
    }

    /**
     * The cache name is the md5 of user id plus URI, so the same user and video always map to the
     * same file. An empty URI yields null.
     */
    private File coverVideoFile(String coverUserId, String coverVideoUri) {
        if (StringUtils.isEmpty(coverVideoUri)) {
            return null;
        }
        return getVideoFile(Tools.md5(coverUserId + coverVideoUri), coverVideoUri);
    }

    private File getVideoFile(String fileName, String coverVideoUri) {
        // The suffix is taken from the last "." of the last path segment, e.g. "x/y.mp4" gives
        // ".mp4"; "x/y" gives none.
        int dotIndex = coverVideoUri.lastIndexOf(".");
        String suffix = dotIndex > coverVideoUri.lastIndexOf("/") ? coverVideoUri.substring(dotIndex) : "";
        // The cache folder sits under the Downloads directory and is created on demand.
        String filePath = SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS);
        File videoDir = new File(filePath, "/stis/video/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return new File(videoDir, fileName + suffix);
    }

    /**
     * When the answer is free, this shows a tag with the trial length, and a non-positive
     * trialSeconds falls back to 60; for example 0 displays 60. Otherwise the background and text
     * are cleared. Subclasses may override it.
     */
    protected void initFreeTagView(ChannelInfo channelInfo, TextView freeTagTv) {
        boolean freeFlag = channelInfo.isAnswerFreeFlag();
        if (!freeFlag) {
            freeTagTv.setBackgroundResource(0);
            freeTagTv.setText(null);
            return;
        }
        int trialSeconds = channelInfo.getTrialSeconds();
        if (trialSeconds <= 0) {
            trialSeconds = 60;
        }
        freeTagTv.setBackgroundResource(R.drawable.notify_free_bg_shape);
        freeTagTv.setText(UIHelper.getString(R.string.lab_free_txt, trialSeconds));
    }

    private void setupLocalVideo() {
        // Create a SurfaceView object and add it as a child to the FrameLayout.
        SurfaceView surfaceView = RtcEngine.CreateRendererView(super.getBaseContext());
        // The local preview surface draws above the remote one, which uses false in the
        // UserJoinedEvent handler, so the small local view stays visible.
        surfaceView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surfaceView);
        // Setup local video to render your local camera preview.
        VideoCanvas videoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        engine.setupLocalVideo(videoCanvas);
    }

    /**
     * Loads two avatars with Glide: an 80-pixel crop, circle-cropped, for the small view, and a
     * 500-pixel crop for the large one. The gender-based placeholders depend on the subclass's
     * getGenderParams. The coins label shows the cached balance.
     */
    private void initUserView() {
        int[] genderParams = getGenderParams();
        final int avatarRes = Tools.getUserGenderAvatarSvgCircleImg(objUserInfo.getGender(), genderParams);
        RequestOptions requestOptions = new RequestOptions().placeholder(avatarRes);
        requestOptions = requestOptions.transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(objUserInfo.getCropUrl(80)).apply(requestOptions).into(this.objSmallAvatarIv);

        final int avatarRes2 = Tools.getUserGenderAvatarBigImg(objUserInfo.getGender(), genderParams);
        RequestOptions requestOptions2 = new RequestOptions().placeholder(avatarRes2);
        requestOptions2 = requestOptions2.transform(new CenterCrop());
        Glide.with(App.mContext).load(objUserInfo.getCropUrl(500)).apply(requestOptions2).into(this.objMaxAvatarIv);

        this.objNameTv.setText(objUserInfo.getNickName());
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        this.coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));
    }

    /**
     * Loads the card scale animation through the application context.
     */
    private Animation getScaleAnimation() {
        Animation animation = AnimationUtils.loadAnimation(App.mContext, R.anim.card_scale_anim);
        return animation;
    }

    /**
     * Loops the incoming-call sound on the music stream until releaseMediaPlayer stops it.
     */
    private void playAnswerAudio() {
        mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * This stops the ringtone if it is playing and releases the player. Because the field is nulled
     * after release, the many callers (accept, decline, join, event handlers, onDestroy) can
     * repeat it harmlessly.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Cancels and drops the countdown. Nulling the field lets the many callers repeat this
     * harmlessly and lets refreshCoinsCallSeconds tell that no countdown is running.
     */
    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void initListener() {
        this.turnDeclineView.setOnClickListener(new ClickListener());
        this.outDeclineView.setOnClickListener(new ClickListener());
        this.sendGiftView.setOnClickListener(new ClickListener());
        this.msgContentTv.setOnClickListener(new ClickListener());
        this.acceptView.setOnClickListener(new ClickListener());
        this.coinsTv.setOnClickListener(new ClickListener());

    }

    /**
     * Sends a private Rong message to the caller. The payload is a VideoCallInfo carrying the
     * local user, the same channel and callerLocale, so the caller can match it by channel. The
     * attached user info is the cached Rong entry for the caller. The callback only logs, so a
     * failed send changes nothing on screen.
     */
    private void sendGeneralCallMessage(int type) {
        BaseUserInfo myInfo = AppUserManager.Instance().getBaseUserInfo();
        VideoCallInfo videoCallInfo = new VideoCallInfo(myInfo, this.channelInfo, callerLocale);
        String msgJson = new Gson().toJson(videoCallInfo);
        UserInfo userInfo = Tools.getCacheRongUser(objUserInfo);
        GeneralCallMessage generalCallMessage = new GeneralCallMessage(type, msgJson);
        generalCallMessage.setUserInfo(userInfo);
        Message message = Message.obtain(objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, generalCallMessage);
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode e) {
                UIHelper.log("sendMsg -> onError");
            }
        });

    }

    /**
     * A refusal is a general call message of type 2.
     */
    private void refuseRemoteInvitation() {
        sendGeneralCallMessage(2);
    }

    /**
     * Resets the busy flag and stops the ringtone and timer. The caller is responsible for
     * finishing the activity.
     */
    private void outDeclineClick() {
        AgoraEngineManager.Instance().setCalling(false);
        releaseMediaPlayer();
        releaseDownTimer();
    }

    /**
     * Dispatches clicks by view id. The coins label opens the pay dialog. Accept starts the
     * permission and validation path. The outer decline, used before joining, reports, refuses,
     * counts the decline and closes at once. The in-call decline reports and leaves, closing after
     * one second.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_remote_call_coins_tv) {
            showBuyCoins1500Dialog(0);
        } else if (v.getId() == R.id.activity_remote_call_accept_view) {
            // Either requests missing permissions or starts validation. In both cases the ringtone
            // and timer stop right away.
            requestCallPermission(null);
            Tools.clearDeclineNumber();
            this.releaseMediaPlayer();
            this.releaseDownTimer();
        } else if (v.getId() == R.id.activity_remote_call_out_decline_view) {
            this.callStatusReport(3);
            this.refuseRemoteInvitation();
            Tools.addDeclineNumber();
            this.outDeclineClick();
            super.finish();
        } else if (v.getId() == R.id.activity_remote_call_turn_decline_view) {
            this.callStatusReport(6);
            this.turnDeclineClick(v);
        } else if (v.getId() == R.id.activity_remote_call_send_gift_view) {
            // The gift dialog gets the caller and channel ids. A successful send restarts the
            // countdown with the returned seconds and echoes the gift into the message list
            // locally.
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAskForFlag", false);
            bundle.putString("targetId", objUserInfo.getUserId());
            bundle.putString("channelId", this.channelInfo.getChannelId());
            GiftsDialog giftsDialog = (GiftsDialog) ARouter.getInstance().build("/app/GiftsDialog").with(bundle).navigation();
            giftsDialog.setOnSendListener(new GiftsDialog.OnSendListener() {
                @Override
                public void onSendSuccess(RefreshCallEvent refreshCallEvent, String userGift) {
                    refreshCoinsCallSeconds(refreshCallEvent);
                    addNativeCallGiftMsg(userGift);
                }

                @Override
                public void onInsufficientBalance() {
                    // An insufficient balance opens the pay dialog with type 1; the coins label
                    // and countdown use type 0.
                    showBuyCoins1500Dialog(1);
                }
            });
            FragmentTransaction giftsDialogTransaction = super.getSupportFragmentManager().beginTransaction();
            giftsDialogTransaction.add(giftsDialog, "giftsDialog");
            giftsDialogTransaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_remote_call_msg_content_tv) {
            // Typed text goes to the presenter's syncChatMessages, and its result comes back under
            // that tag in findDataCallBack.
            CallInputMethodDialog inputMethodDialog = new CallInputMethodDialog();
            inputMethodDialog.setOnSendListener(new CallInputMethodDialog.OnSendListener() {
                @Override
                public void onSend(String msg) {
                    String userId = objUserInfo.getUserId();
                    mPresenter.syncChatMessages(msg, userId, callerLocale);
                }
            });
            FragmentTransaction msgTransaction = super.getSupportFragmentManager().beginTransaction();
            msgTransaction.add(inputMethodDialog, "inputMethodDialog");
            msgTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Spins the button, stops audio and timer, leaves the channel with a delayed close, and
     * disables the view so that a second tap does nothing. The UserOfflineEvent handler reuses it
     * too.
     */
    private void turnDeclineClick(View v) {
        v.startAnimation(getLoadingAnimation());
        this.releaseMediaPlayer();
        this.releaseDownTimer();
        this.leaveChannel(true);
        v.setEnabled(false);
    }

    /**
     * A linear interpolator keeps the rotation at a steady speed instead of easing in and out.
     */
    private Animation getLoadingAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator li = new LinearInterpolator();
        anim.setInterpolator(li);
        return anim;
    }

    /**
     * Needs camera, microphone and storage. If any is missing, the base class requests them with
     * code 10040. Otherwise both accept and outer decline are disabled to block a second accept,
     * and beforeConnect's result arrives in findDataCallBack's final branch.
     */
    @Override
    public void requestCallPermission(Object obj) {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermission = UIHelper.isHasPermission(App.mContext, perms);
        if (!hasPermission) {
            super.requestPermission(10040);
        } else {
            this.acceptView.setEnabled(false);
            this.outDeclineView.setEnabled(false);
            acceptView.startAnimation(getLoadingAnimation());
            mPresenter.beforeConnect(channelInfo.getChannelId(), false);
        }
    }

    /**
     * Joins with the answer token, channel id and answer uid. On -5 it retries only after
     * leaveChannel returns 0, so a failed leave ends the attempt instead of looping.
     */
    private void joinVideoChannel(ChannelInfo channelInfo) {
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        int result = engine.joinChannel(channelInfo.getAnswerToken(), channelInfo.getChannelId(), null, channelInfo.getAnswerUid());
        // -5: rejected, leave the old channel first and join again
        if (result == -5) {
            if (engine.leaveChannel() == 0) {
                joinVideoChannel(channelInfo);
            }
        }
    }

    /**
     * The local join succeeded: this shows the in-call group, reports, forces the speaker and
     * stops the ringtone. The countdown waits for the remote user in the UserJoinedEvent handler.
     */
    public void onEventMainThread(@NonNull JoinChannelEvent event) {
        turnGroup.setVisibility(View.VISIBLE);
        freeTagTv.setVisibility(View.GONE);
        outGroup.setVisibility(View.GONE);
        this.callStatusReport(4);
        setSpeakerphoneEnabled();
        this.releaseMediaPlayer();
        this.releaseDownTimer();
    }

    /**
     * Turns the speaker on only when it is currently off.
     */
    private void setSpeakerphoneEnabled() {
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        if (!engine.isSpeakerphoneEnabled()) {
            engine.setEnableSpeakerphone(true);
        }
    }

    /**
     * The remote user is present. Releasing the timer before startCallingDownTime keeps a repeated
     * event from leaving two timers running. The remote surface is bound to the event's uid and
     * drawn beneath the local preview.
     */
    public void onEventMainThread(@NonNull UserJoinedEvent event) {
        turnGroup.setVisibility(View.VISIBLE);
        freeTagTv.setVisibility(View.GONE);
        outGroup.setVisibility(View.GONE);
        this.releaseMediaPlayer();
        this.releaseDownTimer();
        startCallingDownTime();
        // Setup remote video to render.
        SurfaceView surfaceView = RtcEngine.CreateRendererView(super.getBaseContext());
        surfaceView.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surfaceView);
        VideoCanvas videoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, event.getUid());
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        engine.setupRemoteVideo(videoCanvas);
    }

    /**
     * Counts down from answerMaxSeconds, ticking every second. On each tick it updates the
     * elapsed-time label, opens the pay dialog near the end and asks for fresh call data at set
     * points. The multiplication uses 1000L so the millisecond total is computed as a long.
     */
    private void startCallingDownTime() {
        long allTime = this.channelInfo.getAnswerMaxSeconds() * 1000L;
        this.countDownTimer = new com.zentafen.interact.utils.CountDownTimer(allTime, 1000) {
            // Remembers the last elapsed second handled, so the refresh logic runs once per second
            // even if onTick fires twice within the same second.
            private long oldConsumeTime = -1;
            // The pay dialog opens when this many seconds remain.
            long viewTime = 45;

            @Override
            public void onTick(long currentTime, long allTime) {
                super.onTick(currentTime, allTime);
                // Example: allTime 120000 and currentTime 75000 give consumeTime 45 and
                // currentSecond 120 - 45 = 75, so the label shows 45 seconds elapsed.
                long consumeTime = (allTime - currentTime) / 1000;
                long currentSecond = (allTime / 1000) - consumeTime;
                downTimeTv.setText(UIHelper.getString(R.string.lab_remaining_time, Tools.formatDateTime(consumeTime)));
                // This check runs before the per-second dedup, and showBuyCoins1500Dialog's
                // showing-check keeps repeated ticks from stacking dialogs.
                if (currentSecond == viewTime) {
                    showBuyCoins1500Dialog(0);
                }
                // Second zero never triggers a refresh.
                if (consumeTime == 0) {
                    return;
                } else if (oldConsumeTime == consumeTime) {
                    return;
                } else if (oldConsumeTime != consumeTime) {
                    oldConsumeTime = consumeTime;
                }
                // Refreshes at 5 seconds elapsed and at every multiple of 35 (35, 70, 105 ...).
                // The handler is called directly rather than posted, and the presenter's answer
                // restarts this timer with the seconds that remain.
                if (consumeTime == 5) {
                    RemoteCallActivity.this.onEventMainThread(new RefreshCallEvent());
                } else if (consumeTime % 35 == 0) {
                    RemoteCallActivity.this.onEventMainThread(new RefreshCallEvent());
                }

            }

            // Time ran out: the screen leaves the channel but stays open (flag false), reports,
            // and lets the subclass offer coins.
            @Override
            public void onFinish() {
                leaveChannel(false);
                callStatusReport(8);
                showBuyCoinsDialog();
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Anchors never see this dialog, and it is skipped while a previous one is still showing. The
     * type argument passes to the dialog unchanged, and the dialog cannot be cancelled.
     */
    private void showBuyCoins1500Dialog(int type) {
        boolean anchorFlag = anchorFlag();
        if (anchorFlag) {
            return;
        }
        if (this.coinsPayDialog != null && this.coinsPayDialog.getDialog() != null && this.coinsPayDialog.getDialog().isShowing()) {
            return;
        }
        this.coinsPayDialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsPayDialog").navigation();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        this.coinsPayDialog.setArguments(bundle);
        FragmentTransaction coinsPayDialogTransaction = super.getSupportFragmentManager().beginTransaction();
        coinsPayDialogTransaction.add(this.coinsPayDialog, "coinsPayDialog");
        coinsPayDialogTransaction.commitAllowingStateLoss();
        this.coinsPayDialog.setCancelable(false);
    }

    /**
     * Requests new call data using the channel's app code. The result is handled under the
     * getNewCallData tag and calls refreshCoinsCallSeconds.
     */
    public void onEventMainThread(@NonNull RefreshCallEvent event) {
        if (channelInfo != null) {
            int userAppCode = getUserAppCode(channelInfo);
            mPresenter.getNewCallData(channelInfo.getChannelId(), userAppCode);
        }
    }

    /**
     * Parses the same VideoCallInfo shape as the intent. It acts only when both the caller id and
     * the channel id match this screen, so declines meant for other calls are ignored.
     */
    public void onEventMainThread(@NonNull DeclineEvent event) {
        String dataJson = event.getDataJson();
        VideoCallInfo videoCallInfo = new Gson().fromJson(dataJson, VideoCallInfo.class);
        BaseUserInfo objUserInfo = videoCallInfo.getUser();
        ChannelInfo channelInfo = videoCallInfo.getItem();
        if (this.objUserInfo.getUserId().equals(objUserInfo.getUserId())
                && this.channelInfo.getChannelId().equals(channelInfo.getChannelId())) {
            UIHelper.showToast(R.string.lab_call_ended);
            AgoraEngineManager.Instance().setCalling(false);
            releaseMediaPlayer();
            releaseDownTimer();
            super.finish();
        }
    }

    /**
     * The remote user left: this reports, then reuses the in-call decline path to leave and close
     * after one second, and names the caller in a toast.
     */
    public void onEventMainThread(@NonNull UserOfflineEvent event) {
        this.callStatusReport(9);
        this.turnDeclineClick(turnDeclineView);
        UIHelper.showToast(UIHelper.getString(R.string.lab_call_has_left, objUserInfo.getNickName()));
    }

    /**
     * Builds the sender from the Rong user cache. If the sender is not cached, the entry shows
     * with an empty user. The extra JSON supplies the translation, and false marks the entry as a
     * user message, not a system one.
     */
    public void onEventMainThread(@NonNull CallMsgEvent event) {
        String extra = event.getExtra();
        String content = event.getContent();
        String sendUserId = event.getSendUserId();
        UserInfo rongUserInfo = RongUserInfoManager.getInstance().getUserInfo(sendUserId);
        BaseUserInfo userInfo = new BaseUserInfo();
        if (rongUserInfo != null) {
            Uri portraitUri = rongUserInfo.getPortraitUri();
            userInfo.setUserId(rongUserInfo.getUserId());
            userInfo.setNickName(rongUserInfo.getName());
            if (portraitUri != null) {
                userInfo.setAvatar(portraitUri.toString());
            }
        }
        ExtraMsgInfo extraMsgInfo = new Gson().fromJson(extra, ExtraMsgInfo.class);
        VideoMsgInfo msgInfo = new VideoMsgInfo(false, content);
        msgInfo.setTranslationTxt(extraMsgInfo.getTranslationTxt());
        msgInfo.setUserInfo(userInfo);
        this.videoMsgAdapter.onRefresh(msgInfo);
    }

    /**
     * Same sender lookup as the CallMsgEvent handler. The gift itself comes from the event.
     */
    public void onEventMainThread(@NonNull CallGiftEvent event) {
        String sendUserId = event.getSendUserId();
        UserInfo rongUserInfo = RongUserInfoManager.getInstance().getUserInfo(sendUserId);
        BaseUserInfo userInfo = new BaseUserInfo();
        if (rongUserInfo != null) {
            Uri portraitUri = rongUserInfo.getPortraitUri();
            userInfo.setUserId(rongUserInfo.getUserId());
            userInfo.setNickName(rongUserInfo.getName());
            if (portraitUri != null) {
                userInfo.setAvatar(portraitUri.toString());
            }
        }
        VideoMsgInfo msgInfo = new VideoMsgInfo(event.getGiftInfo(), userInfo);
        this.videoMsgAdapter.onRefresh(msgInfo);
    }

    /**
     * Echoes the local user's own gift into the list by feeding the gift handler an event with the
     * local user's id.
     */
    private void addNativeCallGiftMsg(String userGift) {
        GiftInfo giftInfo = new Gson().fromJson(userGift, GiftInfo.class);
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        String userId = userInfo.getUserId();
        CallGiftEvent giftEvent = new CallGiftEvent(giftInfo, userId);
        onEventMainThread(giftEvent);
    }

    /**
     * With flag true, delay1S is scheduled one second out on the calling thread's looper, which
     * here is the main thread. The engine is left only when it exists, and the busy flag is
     * cleared either way.
     */
    private void leaveChannel(boolean flag) {
        if (flag) {
            new Handler().postDelayed(delay1S, 1000L);
        }
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        if (engine != null) {
            engine.leaveChannel();
        }
        AgoraEngineManager.Instance().setCalling(false);
    }

    /**
     * Closes any open dialogs through the event bus, then calls the inherited back handling
     * directly, bypassing the empty override below.
     */
    private Runnable delay1S = new Runnable() {
        @Override
        public void run() {
            EventBusManager.Instance().post(new DismissDialogEvent());
            RemoteCallActivity.super.onBackPressed();
        }
    };

    /**
     * Back presses are ignored; the screen closes only through decline, leave or a matching
     * DeclineEvent.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Hands a status code to CallReportService as an intent extra, so CallStatusInfo must be
     * Serializable or Parcelable for putExtra to accept it.
     */
    private void callStatusReport(int event) {
        CallStatusInfo callStatusInfo = new CallStatusInfo();
        callStatusInfo.setChannelId(this.channelInfo.getChannelId());
        int userAppCode = getUserAppCode(channelInfo);
        callStatusInfo.setAppCode(userAppCode);
        callStatusInfo.setEvent(event);
        Intent service = new Intent(this, CallReportService.class);
        service.putExtra("callStatusInfo", callStatusInfo);
        UIHelper.startService(service);
    }

    /**
     * Prefers the app code carried by the channel and falls back to Tools.getAppCode with a fixed
     * key when the channel has none.
     */
    private int getUserAppCode(ChannelInfo channelInfo) {
        int appCode = Tools.getAppCode("stis");
        return channelInfo.getUserAppCode() != null ? channelInfo.getUserAppCode() : appCode;
    }

    /**
     * Writes the new balance into the shared coins-and-minutes object, so other screens read the
     * same value.
     */
    private void refreshMyCoinsMinutes(int balance) {
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        coinsMinutes.setCoins(balance);
        AppUserManager.Instance().refreshMyCoinsMinutes(coinsMinutes);
    }

    /**
     * A null event is ignored. Otherwise a running countdown restarts at canChatSeconds, for example 90
     * becomes 90000 ms, and the balance is written to the shared coins cache and the label.
     */
    private void refreshCoinsCallSeconds(RefreshCallEvent refreshCallEvent) {
        if (refreshCallEvent != null) {
            long canChatSeconds = refreshCallEvent.getCanChatSeconds();
            if (this.countDownTimer != null) {
                this.countDownTimer.refreshStart(canChatSeconds * 1000L);
            }
            refreshMyCoinsMinutes(refreshCallEvent.getBalance());
            this.coinsTv.setText(String.valueOf(refreshCallEvent.getBalance()));
        }
    }

    /**
     * Branches on the result tag: chat sync, call-data refresh, and otherwise the beforeConnect
     * validation started by requestCallPermission.
     */
    @Override
    public void findDataCallBack(Result result, Object obj) {
        if ("syncChatMessages".equals(result.getTag())) {
            // Results without success or code 200 are dropped with no feedback.
            if (!result.isSuccess() || result.getCode() != 200) {
                return;
            }
            String data = result.getData();
            CallMsgInfo msgInfo = new Gson().fromJson(data, CallMsgInfo.class);
            // Only result code 20005 is forwarded; any other code drops the message silently.
            if (msgInfo.getResultCode() != 20005) {
                return;
            }
            String extra = msgInfo.getExtra();
            String targetId = objUserInfo.getUserId();
            ExtraMsgInfo extraMsgInfo = new Gson().fromJson(extra, ExtraMsgInfo.class);
            String originTxt = extraMsgInfo.getOriginTxt();
            // Sends the original text plus extra to the caller as a type 3 call message, then
            // shows it locally under the local user's id.
            GeneralCallMessage messageContent = new GeneralCallMessage(3, originTxt, extra);
            Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, messageContent);
            RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
            String sendUserId = AppUserManager.Instance().getBaseUserInfo().getUserId();
            CallMsgEvent callMsgEvent = new CallMsgEvent(extra, originTxt, sendUserId);
            onEventMainThread(callMsgEvent);
        } else if ("getNewCallData".equals(result.getTag())) {
            if (!result.isSuccess() || result.getCode() != 200) {
                return;
            }
            String data = result.getData();
            RefreshCallEvent refreshCallEvent = new Gson().fromJson(data, RefreshCallEvent.class);
            refreshCoinsCallSeconds(refreshCallEvent);
        } else {
            // A 200 result whose data is "true" in any letter case means the call can still be
            // answered. Any other data refuses it, shows the expiry dialog and clears the busy
            // flag, but leaves the screen open.
            if (result.isSuccess() && result.getCode() == 200) {
                String data = result.getData();
                if (!"true".equalsIgnoreCase(data)) {
                    refuseRemoteInvitation();
                    showAlertSayHiDialog(UIHelper.getString(R.string.lab_call_has_expired));
                    AgoraEngineManager.Instance().setCalling(false);
                    return;
                }
                long answerMaxSeconds = channelInfo.getAnswerMaxSeconds();
                // A positive answerMaxSeconds joins the channel. Zero or less refuses the call and
                // offers coins instead; for example, 0 never joins.
                if (answerMaxSeconds > 0) {
                    this.joinVideoChannel(channelInfo);
                } else {
                    showBuyCoinsDialog();
                    //发送挂断
                    this.refuseRemoteInvitation();
                    AgoraEngineManager.Instance().setCalling(false);
                }
            } else {
                // A failed validation request is handled like an expired call.
                refuseRemoteInvitation();
                showAlertSayHiDialog(UIHelper.getString(R.string.lab_call_has_expired));
                AgoraEngineManager.Instance().setCalling(false);
            }
        }
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    /**
     * The cover player follows the activity lifecycle, pausing here and resuming in onResume.
     */
    @Override
    protected void onPause() {
        playerFrame.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        playerFrame.onResume();
        super.onResume();
    }

    /**
     * Final cleanup. Because both release methods null their fields, repeating work already done
     * on earlier exit paths is harmless.
     */
    @Override
    protected void onDestroy() {
        AgoraEngineManager.Instance().setCalling(false);
        playerFrame.releaseVodPlayer();
        this.releaseMediaPlayer();
        this.releaseDownTimer();
        super.onDestroy();
    }

    /**
     * Seeds the message list with one system entry (true) that shows the video rules text.
     */
    private List<VideoMsgInfo> getSystemMsgs() {
        List<VideoMsgInfo> list = new ArrayList<>();
        VideoMsgInfo msgInfo = new VideoMsgInfo(true, UIHelper.getString(R.string.lab_video_rule));
        list.add(msgInfo);
        return list;
    }

    /**
     * Values passed to Tools to choose the gender-specific placeholder avatars in initUserView.
     */
    protected abstract int[] getGenderParams();

    /**
     * Shows the given message when the call cannot be answered, and is used on expiry or a failed
     * validation.
     */
    protected abstract void showAlertSayHiDialog(String msg);

    /**
     * Offers coins when no talk time is left, either before joining or when the countdown ends.
     */
    protected abstract void showBuyCoinsDialog();

}
