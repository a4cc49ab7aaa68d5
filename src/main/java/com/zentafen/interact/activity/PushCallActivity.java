/*
 * Runs the screen for an incoming pushed video call, from ringing through accepting to the live
 * call. initViews reads the caller from the intent URI, shows avatars, plays a ringtone and starts
 * a 15-second timer whose end fires the decline button. Accepting checks permissions, then asks
 * the presenter for channel data; findDataCallBack joins the RTC channel or asks the user to buy
 * coins. Event-bus handlers then move the call on: a channel join starts the invitation and
 * connection wait, a remote join starts the paid call timer, and an offline user or a decline push
 * ends it. The countDownTimer and mediaPlayer fields are replaced at each stage and freed through
 * the release helpers, and a null channelInfo marks that no channel reply has arrived yet.
 */
package com.zentafen.interact.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ch.halcyon.squareprogressbar.SquareProgressBar;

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
import com.zentafen.library.activity.BaseActivity;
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
import java.util.Locale;

/**
 * 广播进入视频界面
 */
public abstract class PushCallActivity extends BaseCallPermissionMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * Null until findDataCallBack parses a successful channel reply. Decline, status reports,
     * refreshes and message sending test it or read it to tell whether a channel exists yet.
     */
    private ChannelInfo channelInfo;
    /**
     * Holds the one looping sound in play: the incoming ring first, then the connecting tone after
     * the channel is joined. releaseMediaPlayer sets it back to null, so a later release does
     * nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Reused for three stages: the 15-second ring timeout, the 15-second wait for the remote side,
     * and the paid call length. Each stage assigns a new timer here, so the previous one has to be
     * released first or it would keep ticking unreferenced.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept so showBuyCoins1500Dialog can tell whether a pay dialog is already on screen and avoid
     * opening a second one.
     */
    private DialogFragment coinsPayDialog;
    private VideoMsgAdapter videoMsgAdapter;

    /**
     * Button and groups whose visibility is swapped as the call moves on: the answer and out
     * groups appear once a channel is obtained, and the turn group appears once the remote user
     * joins.
     */
    protected View acceptView;
    protected View answerGroup;
    protected View outGroup;
    protected View turnGroup;

    private ImageView meAvatarIv;
    private ImageView objMaxAvatarIv;
    private ImageView objSmallAvatarIv;

    private TextView coinsTv;
    private TextView downTimeTv;
    private TextView freeTagTv;
    private TextView msgContentTv;
    private TextView objNameTv;

    protected View outDeclineView;
    protected View turnDeclineView;

    protected View sendGiftView;
    /**
     * Length in seconds of both the ring timeout and the connection wait, so each of those timers
     * runs 15 × 1000 = 15000 ms. The square progress bar fills from 0 to 100 percent over the same
     * span.
     */
    private int maxProgress = 15;
    private ListView listView;

    private SquareProgressBar squareProgress;
    protected BaseUserInfo objUserInfo;
    /**
     * Plays the caller's locally cached cover video over the large avatar until remote video
     * replaces it.
     */
    private VideoPlayerFrame playerFrame;

    private FrameLayout mLocalContainer;
    private FrameLayout mRemoteContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setStatusBarStyle(false);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected boolean onMyCreate(final Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_push_call);
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        Uri uri = intent.getData();
        // Set before any check. Every exit path (outDeclineClick, leaveChannel, a failed channel
        // reply and onDestroy) sets it back to false.
        AgoraEngineManager.Instance().setCalling(true);
        String objUserJson = uri.getQueryParameter("objUserJson");
        String trialSeconds = uri.getQueryParameter("trialSeconds");
        boolean answerFreeFlag = uri.getBooleanQueryParameter("answerFreeFlag", false);

        if (!StringUtils.isEmpty(objUserJson)) {
            this.objUserInfo = new Gson().fromJson(objUserJson, BaseUserInfo.class);
        }

        objSmallAvatarIv = super.findViewById(R.id.activity_push_call_obj_small_avatar_iv);
        mRemoteContainer = super.findViewById(R.id.activity_push_call_remote_frame_view);

        turnDeclineView = super.findViewById(R.id.activity_push_call_turn_decline_view);
        mLocalContainer = super.findViewById(R.id.activity_push_call_local_frame_view);

        objMaxAvatarIv = super.findViewById(R.id.activity_push_call_obj_max_avatar_iv);
        outDeclineView = super.findViewById(R.id.activity_push_call_out_decline_view);
        playerFrame = super.findViewById(R.id.activity_push_call_remote_cover_player);
        squareProgress = super.findViewById(R.id.activity_push_call_square_progress);
        answerGroup = super.findViewById(R.id.activity_push_call_answer_group_view);
        sendGiftView = super.findViewById(R.id.activity_push_call_send_gift_view);
        msgContentTv = super.findViewById(R.id.activity_push_call_msg_content_tv);

        // Seeded with the single system rule entry from getSystemMsgs, so the list never starts
        // empty.
        this.videoMsgAdapter = new VideoMsgAdapter(this, getSystemMsgs());

        turnGroup = super.findViewById(R.id.activity_push_call_turn_group_view);
        meAvatarIv = super.findViewById(R.id.activity_push_call_me_avatar_iv);

        downTimeTv = super.findViewById(R.id.activity_push_call_down_time_tv);
        outGroup = super.findViewById(R.id.activity_push_call_out_group_view);
        acceptView = super.findViewById(R.id.activity_push_call_accept_view);
        objNameTv = super.findViewById(R.id.activity_push_call_obj_name_tv);
        freeTagTv = super.findViewById(R.id.activity_push_call_free_tv);
        listView = super.findViewById(R.id.activity_push_call_msg_list);
        coinsTv = super.findViewById(R.id.activity_push_call_coins_tv);

        // channelInfo is still null here, so getEventParams adds only calledUid and, when the
        // caller parsed, callerUid.
        Tools.statisticsEvent("push_called_open_answer", getEventParams(objUserInfo, channelInfo));

        listView.setAdapter(videoMsgAdapter);
        if (this.objUserInfo == null) {
            super.finish();

        } else {
            initUserView();
            playAnswerAudio();
            initSquareProgress();
            initCoverPlayFrame();

            // Started after the ringtone so the 15-second limit counts from the first ring.
            startPushCallDownTime();
            initFreeTagView(trialSeconds, answerFreeFlag, freeTagTv);
        }
    }

    /**
     * With the flag false, clears both background and text. With the flag true and trialSeconds
     * present, shows the free label; for example "30" formats lab_free_txt with 30. With the flag
     * true and trialSeconds empty, the view is left untouched. Integer.parseInt throws
     * NumberFormatException for text that is not a whole number.
     */
    protected void initFreeTagView(String trialSeconds, boolean answerFreeFlag, TextView freeTagTv) {
        if (answerFreeFlag == false) {
            freeTagTv.setBackgroundResource(0);
            freeTagTv.setText(null);

        } else if (!StringUtils.isEmpty(trialSeconds)) {
            freeTagTv.setBackgroundResource(R.drawable.notify_free_bg_shape);

            int seconds = Integer.parseInt(trialSeconds);
            freeTagTv.setText(UIHelper.getString(R.string.lab_free_txt, seconds));
        }
    }

    private void startPushCallDownTime() {
        final long millisInFuture = maxProgress * 1000;
        // Ticks every 50 ms but does nothing on a tick beyond the base class. Finishing calls
        // performClick on outDeclineView, so a timeout goes through the same click handler as a
        // tap; while channelInfo is null, that handler counts a decline and finishes the screen.
        countDownTimer = new CountDownTimer(millisInFuture, 50) {
            @Override
            public void onTick(final long millisUntilFinished, final long totalMillis) {
                super.onTick(millisUntilFinished, totalMillis);
            }

            @Override
            public void onFinish() {
                PushCallActivity.this.outDeclineView.performClick();
            }
        };

        countDownTimer.start();
    }

    private void playConnectionAudio() {
        // MediaPlayer.create returns a prepared player, so start can follow at once. The field is
        // overwritten, which is why the accept path releases the ringtone before this tone is
        // created.
        this.mediaPlayer = MediaPlayer.create(this, R.raw.connecting);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setLooping(true);
        this.mediaPlayer.start();
    }

    private void playAnswerAudio() {
        // Loops until releaseMediaPlayer stops it on accept, decline, timeout or destroy.
        this.mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setLooping(true);
        this.mediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        // Stops only a player that is playing, then releases it and clears the field. Calling this
        // twice in a row is a no-op the second time.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private void releaseDownTimer() {
        // Cancels and drops the current timer of whichever stage is running. Callers use it both
        // before starting a new stage and during teardown.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    private void initCoverPlayFrame() {
        // Only plays a file already on disk; nothing is downloaded here. Called at start and again
        // after the channel join, because findDataCallBack releases the player before joining.
        final File file = coverVideoFile(objUserInfo.getUserId(), objUserInfo.getCoverVideoUri());

        if (file != null && file.exists()) {
            this.playerFrame.initAliVcMediaPlayer(new VideoPlayListener(this.playerFrame, objMaxAvatarIv), false);
            this.playerFrame.setVideoPath(file.getAbsolutePath());
        }
    }

    private File coverVideoFile(final String userId, final String coverVideoUri) {
        // An empty cover URI yields null and no video. Otherwise the name is the MD5 of userId
        // followed by the URI, so each user and URI pair maps to its own file.
        if (StringUtils.isEmpty(coverVideoUri)) {
            return null;
        }

        final String fileName = Tools.md5(userId + coverVideoUri);
        return getVideoFile(fileName, coverVideoUri);
    }

    private File getVideoFile(final String fileName, final String coverVideoUri) {
        // The suffix is taken only when the last dot comes after the last slash. For example
        // "a/b/clip.mp4" gives ".mp4", while "a.b/clip" gives "" because its only dot sits in a
        // directory name.
        final int dotIndex = coverVideoUri.lastIndexOf(".");
        final String suffix = dotIndex > coverVideoUri.lastIndexOf("/") ? coverVideoUri.substring(dotIndex) : "";
        final String rootPath = SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS);

        final File fileDir = new File(rootPath, "/stis/video/");
        // Creates the cache directory if needed. The returned File may not exist;
        // initCoverPlayFrame checks that.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File userFile = new File(fileDir, fileName + suffix);
        return userFile;
    }

    private void initUserView() {
        // Three Glide loads, each with a gender-based placeholder built from the subclass's
        // getGenderParams: the caller's small circular avatar at crop 80, the caller's large
        // avatar at 500, and the user's own at 150. Also shows the caller's name and the user's
        // cached coin balance. It runs again when the channel reply carries answer user info.
        final int[] params = getGenderParams();

        int genderImg = Tools.getUserGenderAvatarSvgCircleImg(objUserInfo.getGender(), params);

        RequestOptions options = new RequestOptions().placeholder(genderImg)
                .transform(new CircleCrop(),  new CenterCrop());
        Glide.with(App.mContext).load(objUserInfo.getCropUrl(80)).apply(options).into(objSmallAvatarIv);

        genderImg = Tools.getUserGenderAvatarBigImg(objUserInfo.getGender(), params);
        options = new RequestOptions().placeholder(genderImg).transform(new CenterCrop());
        Glide.with(App.mContext).load(objUserInfo.getCropUrl(500)).apply(options).into(objMaxAvatarIv);

        objNameTv.setText(objUserInfo.getNickName());

        final BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        genderImg = Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), params);
        options = new RequestOptions().placeholder(genderImg).transform(new CenterCrop());
        Glide.with(App.mContext).load(baseUserInfo.getCropUrl(150)).apply(options).into(meAvatarIv);

        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        coinsTv.setText(String.valueOf(userCoinsMinutes.getCoins()));
    }

    private void initSquareProgress() {
        // Clears the bar's image so only the outline shows. The outline is 4 units wide, starts at
        // 0 and is drawn in white.
        final ImageView imageView = squareProgress.getImageView();
        final RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        // MATCH_PARENT makes the bar's image fill the whole bar.
        imageLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        imageLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setImageResource(0);

        squareProgress.setWidth(4);
        squareProgress.setProgress(0);
        // Opaque white.
        squareProgress.setColorRGB(Color.WHITE);

        final View view = new View(App.mContext);
        view.setBackgroundResource(R.drawable.android_3f3c3d_shape);
        // Inserted at index 0 so the dark background draws beneath the progress outline. Reading
        // its params back as RelativeLayout.LayoutParams relies on the bar having generated that
        // type when the view was added.
        squareProgress.addView(view, 0);

        RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        backgroundLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        backgroundLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(backgroundLayoutParams);
    }

    private Bundle getEventParams(final BaseUserInfo objUserInfo, final ChannelInfo channelInfo) {
        // calledUid is always the signed-in user. callerUid and channelId are added only when
        // their sources are non-null, so events logged before the channel reply carry no
        // channelId.
        final BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();

        final Bundle bundle = new Bundle();
        bundle.putString("calledUid", baseUserInfo.getUserId());

        if (objUserInfo != null) {
            bundle.putString("callerUid", objUserInfo.getUserId());
        }

        if (channelInfo != null) {
            bundle.putString("channelId", channelInfo.getChannelId());
        }

        return bundle;
    }

    private void refreshMyCoinsMinutes(final int coins) {
        // Writes the new coin count into the cached coins record and hands it back to the manager
        // so other screens see the same balance.
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        userCoinsMinutes.setCoins(coins);
        AppUserManager.Instance().refreshMyCoinsMinutes(userCoinsMinutes);
    }

    private void refreshCoinsCallSeconds(final RefreshCallEvent refreshCallEvent) {
        // A null event is ignored. Otherwise the running timer restarts with the server's
        // remaining seconds, for example 90 → 90000 ms, and the stored and shown balance both take
        // the server value.
        if (refreshCallEvent != null) {
            long canChatSeconds = refreshCallEvent.getCanChatSeconds();
            if (this.countDownTimer != null) {
                this.countDownTimer.refreshStart(canChatSeconds * 1000L);
            }
            refreshMyCoinsMinutes(refreshCallEvent.getBalance());

            this.coinsTv.setText(String.valueOf(refreshCallEvent.getBalance()));
        }
    }

    @Override
    protected void initListener() {
        this.turnDeclineView.setOnClickListener(new BaseActivity.ClickListener());
        this.outDeclineView.setOnClickListener(new BaseActivity.ClickListener());
        this.sendGiftView.setOnClickListener(new BaseActivity.ClickListener());
        this.msgContentTv.setOnClickListener(new BaseActivity.ClickListener());
        this.acceptView.setOnClickListener(new BaseActivity.ClickListener());
        this.coinsTv.setOnClickListener(new BaseActivity.ClickListener());
    }

    private void outDeclineClick() {
        // Teardown for a decline before any channel exists, so there is nothing to leave and no
        // status to report.
        AgoraEngineManager.Instance().setCalling(false);
        this.playerFrame.releaseVodPlayer();
        this.releaseMediaPlayer();
        this.releaseDownTimer();
    }

    @Override
    protected void onDelayClick(final View v) {
        // Accept stops the ring timer and ringtone first, so the timeout cannot fire while the
        // permission prompt is open. The out-decline branch has two paths: with no channel, it
        // counts a decline and finishes at once; with a channel, it reports, sends a cancel
        // invitation and leaves with a delayed close. The gift branch reads channelInfo's id, so
        // it expects a channel to exist. The message branch also reads channelInfo, for
        // answerLocale.
        if (v.getId() == R.id.activity_push_call_coins_tv) {
            showBuyCoins1500Dialog(0);
        } else if (v.getId() == R.id.activity_push_call_accept_view) {
            releaseDownTimer();
            releaseMediaPlayer();
            Tools.clearDeclineNumber();

            requestCallPermission();
        } else if (v.getId() == R.id.activity_push_call_out_decline_view) {
            if (this.channelInfo == null) {
                Tools.addDeclineNumber();
                this.outDeclineClick();
                super.finish();
            } else {
                callStatusReport(2);
                this.cancelLocalInvitation();
                this.declineClick(v);
            }
        } else if (v.getId() == R.id.activity_push_call_turn_decline_view) {
            callStatusReport(5);
            this.declineClick(v);
        } else if (v.getId() == R.id.activity_push_call_send_gift_view) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAskForFlag", false);
            bundle.putString("targetId", this.objUserInfo.getUserId());
            bundle.putString("channelId", this.channelInfo.getChannelId());

            final GiftsDialog giftsDialog = (GiftsDialog) ARouter.getInstance().build("/app/GiftsDialog").with(bundle).navigation();

            // On success, the server's refresh data extends the timer and balance, and the gift is
            // shown locally. A low balance opens the pay dialog with type 1.
            giftsDialog.setOnSendListener(new GiftsDialog.OnSendListener() {
                @Override
                public void onSendSuccess(final RefreshCallEvent refreshCallEvent, final String giftInfo) {
                    refreshCoinsCallSeconds(refreshCallEvent);
                    addNativeCallGiftMsg(giftInfo);
                }

                @Override
                public void onInsufficientBalance() {
                    showBuyCoins1500Dialog(1);
                }
            });

            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(giftsDialog, "giftsDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved, without throwing.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_push_call_msg_content_tv) {
            final CallInputMethodDialog inputMethodDialog = new CallInputMethodDialog();
            inputMethodDialog.setOnSendListener(new CallInputMethodDialog.OnSendListener() {
                @Override
                public void onSend(final String content) {
                    String calledId = PushCallActivity.this.objUserInfo.getUserId();
                    String answerLocale = PushCallActivity.this.channelInfo.getAnswerLocale();
                    // The presenter's reply comes back through findDataCallBack under the
                    // syncChatMessages tag.
                    PushCallActivity.this.mPresenter.syncChatMessages(content, calledId, answerLocale);
                }
            });

            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(inputMethodDialog, "inputMethodDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void declineClick(final View v) {
        // Spins the tapped view as a busy sign, frees sound, timer and cover video, and leaves the
        // channel with a close one second later. Disabling the view stops further taps from
        // running the teardown again.
        final Animation animation = getLoadingAnimation();
        v.startAnimation(animation);

        this.playerFrame.releaseVodPlayer();
        this.releaseMediaPlayer();
        this.releaseDownTimer();
        this.leaveChannel(true);
        v.setEnabled(false);
    }

    private void requestCallPermission() {
        requestCallPermission(null);
    }

    @Override
    public void requestCallPermission(final Object obj) {
        // If any of camera, audio recording or storage write is missing, permission is requested
        // through the base class. Otherwise the accept button is disabled and spun, and channel
        // data is requested. That reply reaches findDataCallBack, which treats any tag other than
        // syncChatMessages and getNewCallData as the channel reply.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (UIHelper.isHasPermission(App.mContext, permissions) == false) {
            super.requestPermission(10040);

        } else {
            this.acceptView.setEnabled(false);
            final Animation animation = getLoadingAnimation();
            this.acceptView.startAnimation(animation);

            this.mPresenter.findChannelInfo(objUserInfo.getUserId(), false);
        }
    }

    private Animation getLoadingAnimation() {
        // A linear interpolator keeps the rotation at a constant speed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    @Override
    public void findDataCallBack(final Result result, final Object obj) {
        if ("syncChatMessages".equals(result.getTag())) {
            if(result.isSuccess() && result.getCode() == 200) {
                final CallMsgInfo msgInfo = new Gson().fromJson(result.getData(), CallMsgInfo.class);
                // Only result code 20005 is forwarded. A GeneralCallMessage of type 3 carrying the
                // original text and extra is sent privately to the caller, and the same message is
                // shown locally by calling the CallMsgEvent handler directly with the user's own
                // id. Other result codes show nothing.
                if (msgInfo.getResultCode() == 20005) {
                    String extra = msgInfo.getExtra();
                    String targetId = this.objUserInfo.getUserId();
                    ExtraMsgInfo extraMsgInfo = new Gson().fromJson(extra, ExtraMsgInfo.class);
                    String originTxt = extraMsgInfo.getOriginTxt();

                    GeneralCallMessage callMessage = new GeneralCallMessage(3, originTxt, extra);
                    Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, callMessage);

                    RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());

                    String sendUserId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                    onEventMainThread(new CallMsgEvent(extra, originTxt, sendUserId));
                }
            }
        } else {
            if ("getNewCallData".equals(result.getTag())) {
                if(result.isSuccess() && result.getCode() == 200) {
                    RefreshCallEvent refreshCallEvent = new Gson().fromJson(result.getData(), RefreshCallEvent.class);
                    this.refreshCoinsCallSeconds(refreshCallEvent);
                }
            } else {
                if(result.isSuccess() && result.getCode() == 200) {
                    this.channelInfo = new Gson().fromJson(result.getData(), ChannelInfo.class);

                    // A positive caller time allowance starts the call. Zero or less opens the
                    // subclass's buy-coins dialog instead, and the screen stays open.
                    if (this.channelInfo.getCallerMaxSeconds() > 0) {
                        BaseUserInfo tmpUserInfo = this.channelInfo.getAnswerUserInfo();
                        // The answer user replaces the caller data only when it has a non-empty
                        // id, so a partial object cannot blank out the shown name and avatars.
                        if (tmpUserInfo != null && StringUtils.isEmpty(tmpUserInfo.getUserId()) == false) {
                            this.objUserInfo = tmpUserInfo;
                            this.initUserView();
                        }

                        // The cover video and any remote view are cleared before joining.
                        // JoinChannelEvent restarts the cover video, and UserJoinedEvent adds the
                        // remote surface.
                        this.playerFrame.releaseVodPlayer();
                        this.mRemoteContainer.removeAllViews();

                        this.freeTagTv.setVisibility(View.GONE);
                        this.outGroup.setVisibility(View.VISIBLE);
                        this.answerGroup.setVisibility(View.VISIBLE);
                        ((View)this.acceptView.getParent()).setVisibility(View.GONE);

                        Tools.statisticsEvent("push_caller_start_call", getEventParams(this.objUserInfo, this.channelInfo));

                        this.joinVideoChannel(channelInfo);

                    } else {
                        this.showBuyCoinsDialog();
                    }

                } else {
                    // A failed channel request stops ringing and the timer, shows the subclass's
                    // say-hi dialog and clears the calling flag, without leaving any channel.
                    this.releaseDownTimer();
                    this.releaseMediaPlayer();
                    this.showAlertSayHiDialog();

                    this.playerFrame.releaseVodPlayer();
                    AgoraEngineManager.Instance().setCalling(false);
                }
            }
        }
    }

    protected void leaveChannel(final boolean delayBack) {
        // With delayBack, delay1S runs one second later on a Handler created on the calling
        // thread. Without it the screen stays open, which the timeout paths rely on to show a
        // dialog. Either way, the engine leaves the channel when it exists and the calling flag is
        // cleared.
        if (delayBack) {
            final Handler handler = new Handler();
            handler.postDelayed(delay1S, 1000);
        }

        final RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        if (engine != null) {
            engine.leaveChannel();
        }

        AgoraEngineManager.Instance().setCalling(false);
    }

    @Override
    public void onBackPressed() {
        // 通话界面屏蔽返回键
    }

    public void onEventMainThread(@NonNull final DeclineEvent event) {
        // Acts only when the push names the same caller and the same channel id, and only once a
        // channel exists. Pushes for other calls are ignored.
        final String dataJson = event.getDataJson();

        final VideoCallInfo pushInfo = new Gson().fromJson(dataJson, VideoCallInfo.class);
        final BaseUserInfo pushUserInfo = pushInfo.getUser();
        final ChannelInfo pushChannelInfo = pushInfo.getItem();

        if (this.objUserInfo.getUserId().equals(pushUserInfo.getUserId())
                && this.channelInfo != null
                && this.channelInfo.getChannelId().equals(pushChannelInfo.getChannelId())) {
            UIHelper.showToast(R.string.lab_call_ended);

            this.releaseMediaPlayer();
            this.releaseDownTimer();
            this.leaveChannel(true);
        }
    }

    public void onEventMainThread(@NonNull final UserOfflineEvent event) {
        // Reuses declineClick on turnDeclineView so the teardown and spinner match a hang-up tap,
        // then tells the user the other side left.
        this.callStatusReport(9);
        this.declineClick(this.turnDeclineView);

        final String content = UIHelper.getString(R.string.lab_call_has_left, objUserInfo.getNickName());
        UIHelper.showToast(content);
    }

    private void sendGeneralCallMessage(final int type) {
        // On API 24 and later, the first entry of the default LocaleList is used; earlier versions
        // use Locale.getDefault. Only the language code, such as "en", is sent.
        Locale callingLocale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            callingLocale = LocaleList.getDefault().get(0);
        } else {
            callingLocale = Locale.getDefault();
        }

        final BaseUserInfo callingUserInfo = AppUserManager.Instance().getBaseUserInfo();

        // The payload is the user's own info, the channel data and that language, serialised to
        // JSON. The message goes privately to the caller's id with the caller's cached messaging
        // user attached, and each send callback only logs.
        VideoCallInfo callInfo = new VideoCallInfo(callingUserInfo, this.channelInfo, callingLocale.getLanguage());
        String json = new Gson().toJson(callInfo);

        UserInfo stisRongUser = Tools.getCacheRongUser(this.objUserInfo);
        GeneralCallMessage callMessage = new GeneralCallMessage(type, json);
        callMessage.setUserInfo(stisRongUser);

        Message message = Message.obtain(this.objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, callMessage);

        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(final Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(final Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(final Message message, final RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    private void sendCallLocalInvitation() {
        // 呼叫消息
        sendGeneralCallMessage(1);
    }

    private void cancelLocalInvitation() {
        // 取消呼叫消息
        sendGeneralCallMessage(2);
    }

    private void startConnectionDownTime() {
        // Waits up to 15000 ms for the remote user, ticking every 50 ms. Each tick sets the
        // outline to the elapsed share: with 6000 ms left, 9000 ms have elapsed, giving 60
        // percent.
        final long millisInFuture = maxProgress * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 50) {
            @Override
            public void onTick(final long millisUntilFinished, final long totalMillis) {
                super.onTick(millisUntilFinished, totalMillis);
                long elapsedMillis = millisInFuture - millisUntilFinished;
                float current = ((float) (elapsedMillis)) / millisInFuture * 100;
                PushCallActivity.this.squareProgress.setProgress(current);
            }

            @Override
            public void onFinish() {
                // The channel is left without the delayed close so the screen stays open. It
                // reports, cancels the invitation and shows the say-hi dialog instead.
                PushCallActivity.this.leaveChannel(false);

                PushCallActivity.this.callStatusReport(2);
                PushCallActivity.this.cancelLocalInvitation();
                PushCallActivity.this.showAlertSayHiDialog();
                PushCallActivity.this.releaseMediaPlayer();
                PushCallActivity.this.releaseDownTimer();
            }
        };

        countDownTimer.start();
    }

    public void onEventMainThread(@NonNull final JoinChannelEvent event) {
        // Fired once the local join succeeds. In order, it enables the speaker, starts the
        // connection wait, sends the invitation of type 1, reports status, plays the connecting
        // tone, restarts the cover video and opens the local preview.
        this.setSpeakerphoneEnabled();
        this.startConnectionDownTime();
        this.sendCallLocalInvitation();
        this.callStatusReport(1);
        this.playConnectionAudio();
        this.initCoverPlayFrame();

        this.setupLocalVideo();
    }

    private void setupLocalVideo() { // 设置本地视窗
        // The media-overlay Z order puts this local surface above the remote surface added in the
        // UserJoinedEvent handler. The canvas uses uid 0, which the RTC engine takes as the local
        // user.
        SurfaceView surfaceView = RtcEngine.CreateRendererView(super.getBaseContext());
        surfaceView.setZOrderMediaOverlay(true);
        this.mLocalContainer.addView(surfaceView);

        // RenderModeHidden	1	在画布全屏范围内等比例选择缩放视频，直到长边填满画布，超出部分视频内容会被截断；
        int renderMode = VideoCanvas.RENDER_MODE_HIDDEN;
        VideoCanvas localVideoCanvas = new VideoCanvas(surfaceView, renderMode, 0);
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        engine.setupLocalVideo(localVideoCanvas);
    }

    public void onEventMainThread(@NonNull final UserJoinedEvent event) {
        ((View)this.outDeclineView.getParent()).setVisibility(View.GONE);
        this.turnGroup.setVisibility(View.VISIBLE);
        this.outGroup.setVisibility(View.GONE);

        this.callStatusReport(4);
        this.releaseMediaPlayer();
        this.releaseDownTimer();
        this.startCallingDownTime();

        this.playerFrame.releaseVodPlayer();
        this.playerFrame.setVisibility(View.GONE);

        SurfaceView surfaceView = RtcEngine.CreateRendererView(super.getBaseContext());
        // No overlay Z order, so the remote surface stays beneath the local preview. The surface
        // is bound to the joined user's uid.
        surfaceView.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surfaceView);

        // RenderModeHidden	1	在画布全屏范围内等比例选择缩放视频，直到长边填满画布，超出部分视频内容会被截断；
        int renderMode = VideoCanvas.RENDER_MODE_HIDDEN;
        VideoCanvas remoteVideoCanvas = new VideoCanvas(surfaceView, renderMode, event.getUid());
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        engine.setupRemoteVideo(remoteVideoCanvas);
    }

    /**
     * Subclass dialog shown after a failed channel request or an unanswered connection.
     */
    protected abstract void showAlertSayHiDialog();

    protected void startCallingDownTime() {
        // Call length is the channel's caller allowance in seconds × 1000, ticking every second,
        // and the timer can be restarted by refreshCoinsCallSeconds.
        final long millisInFuture = this.channelInfo.getCallerMaxSeconds() * 1000;
        this.countDownTimer = new CountDownTimer(millisInFuture, 1000) {

            // Seconds left at which the pay dialog is offered during the call.
            final private long buyCoinsRemainingSeconds = 45;
            // Starts at -1 so the first non-zero elapsed second always passes the repeat check
            // below.
            private long oldConsumeTime = -1;

            @Override
            public void onTick(final long millisUntilFinished, final long totalMillis) {
                super.onTick(millisUntilFinished, totalMillis);
                // Example: with totalMillis at 120000 and 115000 left, consumeTime is 5 and
                // surplusTime is 115.
                final long consumeTime = (totalMillis - millisUntilFinished) / 1000;
                final long surplusTime = totalMillis / 1000 - consumeTime;

                // Shows the elapsed time, formatted by Tools.formatDateTime.
                PushCallActivity.this.downTimeTv.setText(UIHelper.getString(R.string.lab_remaining_time, Tools.formatDateTime(consumeTime)));

                // Fires when surplusTime equals buyCoinsRemainingSeconds (45). Repeat ticks on that
                // second are harmless because the dialog returns early while it is showing.
                if (surplusTime == buyCoinsRemainingSeconds) {
                    PushCallActivity.this.showBuyCoins1500Dialog(0);
                }

                // Skipping second 0 also keeps the refresh below from firing at the start, since 0
                // % 35 is 0.
                if (consumeTime == 0) {
                    return;
                }

                if (this.oldConsumeTime == consumeTime) {
                    // 重复回调，不处理
                    return;
                }

                if (this.oldConsumeTime != consumeTime) {
                    // 赋予老的
                    this.oldConsumeTime = consumeTime;
                }

                if ((consumeTime == 5) || (consumeTime % 35 == 0)) {
                    // 通话5秒时及此后每35秒刷新一次通话数据
                    PushCallActivity.this.onEventMainThread(new RefreshCallEvent());
                }
            }

            @Override
            public void onFinish() {
                // 倒计时结束时间
                PushCallActivity.this.leaveChannel(false);
                PushCallActivity.this.callStatusReport(7);
                // The channel is left without the delayed close so the buy-coins dialog stays on
                // this screen.
                PushCallActivity.this.showBuyCoinsDialog();
            }
        };

        this.countDownTimer.start();
    }

    /**
     * Subclass dialog shown when the caller allowance is zero or less, or when call time runs out.
     */
    protected abstract void showBuyCoinsDialog();

    private void showBuyCoins1500Dialog(final int payType) {
        // Skips the dialog entirely when the base class's anchorFlag is true.
        boolean anchorFlag = this.anchorFlag();

        if (anchorFlag == false) {
            if (this.coinsPayDialog != null && this.coinsPayDialog.getDialog() != null && this.coinsPayDialog.getDialog().isShowing()) { // 对话框显示中
                return;
            }

            this.coinsPayDialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsPayDialog").navigation();

            Bundle bundle = new Bundle();
            bundle.putInt("type", payType);
            // The type argument is 0 from the coins label and the 45-second mark, and 1 when a
            // gift fails for low balance.
            this.coinsPayDialog.setArguments(bundle);

            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(this.coinsPayDialog, "coinsPayDialog");
            fragmentTransaction.commitAllowingStateLoss();

            this.coinsPayDialog.setCancelable(false); // 返回不可用
        }
    }

    public void onEventMainThread(@NonNull final RefreshCallEvent refreshCallEvent) {
        // Asks for fresh call time and balance only when a channel exists. The reply goes through
        // findDataCallBack's getNewCallData branch into refreshCoinsCallSeconds. The paid timer
        // calls this directly at seconds 5, 35, 70 and so on.
        if (this.channelInfo != null) {
            int appCode = this.getUserAppCode(this.channelInfo);
            this.mPresenter.getNewCallData(this.channelInfo.getChannelId(), appCode);
        }
    }

    public void onEventMainThread(@NonNull final CallMsgEvent event) {
        // The sender's id, name and avatar come from the messaging user cache; an uncached sender
        // leaves an empty BaseUserInfo. The translation is read from the extra JSON and appended
        // along with the message to the list.
        String extra = event.getExtra();
        String content = event.getContent();
        String sendUserId = event.getSendUserId();
        UserInfo rongUserInfo =
                RongUserInfoManager.getInstance().getUserInfo(sendUserId);
        BaseUserInfo baseUserInfo = new BaseUserInfo();
        if (rongUserInfo != null) {
            Uri portraitUri = rongUserInfo.getPortraitUri();
            baseUserInfo.setUserId(rongUserInfo.getUserId());
            baseUserInfo.setNickName(rongUserInfo.getName());
            if (portraitUri != null) {
                baseUserInfo.setAvatar(portraitUri.toString());
            }
        }

        ExtraMsgInfo extraMsgInfo = new Gson().fromJson(extra, ExtraMsgInfo.class);
        VideoMsgInfo msgInfo = new VideoMsgInfo(false, content);
        msgInfo.setTranslationTxt(extraMsgInfo.getTranslationTxt());
        msgInfo.setUserInfo(baseUserInfo);
        videoMsgAdapter.onRefresh(msgInfo);
    }

    public void onEventMainThread(@NonNull final CallGiftEvent event) {
        // Same sender lookup as for text messages, then appends a gift entry to the list.
        String sendUserId = event.getSendUserId();
        UserInfo rongUserInfo =
                RongUserInfoManager.getInstance().getUserInfo(sendUserId);
        BaseUserInfo baseUserInfo = new BaseUserInfo();
        if (rongUserInfo != null) {
            Uri portraitUri = rongUserInfo.getPortraitUri();
            baseUserInfo.setUserId(rongUserInfo.getUserId());
            baseUserInfo.setNickName(rongUserInfo.getName());
            if (portraitUri != null) {
                baseUserInfo.setAvatar(portraitUri.toString());
            }
        }

        VideoMsgInfo msgInfo = new VideoMsgInfo(event.getGiftInfo(), baseUserInfo);
        videoMsgAdapter.onRefresh(msgInfo);
    }

    private void addNativeCallGiftMsg(final String giftInfo) {
        // Shows a gift the user just sent by passing it to the same handler as received gifts,
        // with the user's own id.
        GiftInfo info = new Gson().fromJson(giftInfo, GiftInfo.class);
        String sendUserId = AppUserManager.Instance().getBaseUserInfo().getUserId();
        onEventMainThread(new CallGiftEvent(info, sendUserId));
    }

    private void setSpeakerphoneEnabled() {
        // 开启扬声器
        final RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        // Enables the speaker only when it is off, so the call is heard aloud.
        if (engine.isSpeakerphoneEnabled() == false) {
            engine.setEnableSpeakerphone(true);
        }
    }

    private void joinVideoChannel(final ChannelInfo channelInfo) {
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        // Joins with the caller's token, channel id and uid, with no optional info. Success
        // arrives later as JoinChannelEvent. The retry below repeats for as long as -5 returns and
        // leaving succeeds; other return codes are not acted on here.
        int joinChannelCode = engine.joinChannel(channelInfo.getCallerToken(), channelInfo.getChannelId(), null, channelInfo.getCallerUid());

        if (joinChannelCode == -5) { // 加入被拒绝时，离开频道后重新加入
            if (engine.leaveChannel() == 0) {
                this.joinVideoChannel(channelInfo);
            }
        }
    }

    private void callStatusReport(final int eventStatus) {
        // Does nothing until channelInfo is set, so events before the channel reply, such as
        // declining while still ringing, are not reported. The report is sent to CallReportService
        // as an intent extra.
        if (this.channelInfo != null) {
            int appCode = getUserAppCode(this.channelInfo);

            CallStatusInfo callStatusInfo = new CallStatusInfo();
            callStatusInfo.setChannelId(this.channelInfo.getChannelId());
            callStatusInfo.setAppCode(appCode);
            callStatusInfo.setEvent(eventStatus);

            Intent intent = new Intent(this, CallReportService.class);
            intent.putExtra("callStatusInfo", callStatusInfo);

            // 上报相关
            UIHelper.startService(intent);
        }
    }

    private int getUserAppCode(final ChannelInfo channelInfo) {
        // Prefers the channel's user app code when present; otherwise uses the app's own code.
        int curAppCode = Tools.getAppCode("stis"); // 当前APP用户
        curAppCode = channelInfo.getUserAppCode() != null ? channelInfo.getUserAppCode(): curAppCode;

        return curAppCode;
    }

    @Override
    protected void onPause() {
        // Pauses the cover video while the screen is in the background.
        this.playerFrame.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.playerFrame.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Runs the full teardown whatever path led here. Each release helper tolerates an earlier
        // release.
        AgoraEngineManager.Instance().setCalling(false);
        this.playerFrame.releaseVodPlayer();
        this.releaseMediaPlayer();
        this.releaseDownTimer();

        super.onDestroy();
    }

    private List<VideoMsgInfo> getSystemMsgs() {
        // One system entry holding the video rules text.
        List<VideoMsgInfo> systemMsgs = new ArrayList<>();
        systemMsgs.add(new VideoMsgInfo(true, UIHelper.getString(R.string.lab_video_rule)));
        return systemMsgs;
    }

    /**
     * Supplies the parameters passed to both gender avatar lookups in initUserView.
     */
    protected abstract int[] getGenderParams();

    private Runnable delay1S = new Runnable() {
        @Override
        public void run() {
            // Posts an event so any open dialogs close, then calls the base class's onBackPressed
            // directly, bypassing this class's override that ignores the back key, so the screen
            // closes.
            EventBusManager.Instance().post(new DismissDialogEvent());
            PushCallActivity.super.onBackPressed();
        }
    };
}
