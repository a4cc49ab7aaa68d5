/*
 * Runs the caller's side of a one-to-one video call, from dialing through the connected call to
 * hang-up. initViews reads the peer and optional channel from the Intent, then loads channel
 * details. findDataCallBack routes presenter results by tag; an untagged success with paid seconds
 * joins the RTC channel. The join, peer-joined, peer-offline and decline handlers then move the
 * call from a 15-second ringing countdown to a countdown bounded by the caller's paid seconds. One
 * countDownTimer field and one mediaPlayer field are shared by both phases, so each phase releases
 * them before the next starts. Subclasses supply the say-hi dialog, the buy-coins dialog and the
 * gender placeholder parameters.
 */
package com.zentafen.interact.activity;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.FragmentManager;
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
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.CallRecordEnum;
import com.zentafen.library.entity.CallRecordMsgInfo;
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
import com.zentafen.library.rong.CallRecordMessage;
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

public abstract class LocalCallActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * The peer being called. It starts from the Intent and can be replaced by the answering user
     * returned with the channel info.
     */
    protected BaseUserInfo objUserInfo;

    /**
     * Looping ringtone created when the channel is joined; null whenever nothing is playing or
     * after release.
     */
    private MediaPlayer mediaPlayer;
    private FrameLayout mRemoteContainer;
    private FrameLayout mLocalContainer;
    private ImageView objAvatarIv;
    private TextView objNameTv;
    private ImageView meAvatarIv;
    private TextView downTimeTv;
    private TextView coinsTv;
    private TextView paidDescTv;
    private ListView listView;

    private TextView msgContentTv;
    private VideoMsgAdapter videoMsgAdapter;

    /**
     * Length of the ringing window in seconds; startConnectionDownTime turns it into 15000 ms.
     */
    private int maxProgress = 15;

    private SquareProgressBar squareProgress;

    protected View turnGroup;
    protected View outGroup;

    protected View turnDeclineView;
    protected View outDeclineView;
    protected View sendGiftView;

    private VideoPlayerFrame playerFrame;

    /**
     * Channel details from the Intent or the server. Many handlers dereference it, so they rely on
     * it being set before the call proceeds.
     */
    private ChannelInfo channelInfo;

    /**
     * Holds either the ringing countdown or the in-call countdown, never both. Each starter
     * overwrites it, so callers release the old one first.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
        // Keeps the display awake for the whole call screen.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_local_call);
        return true;
    }

    @Override
    protected void initViews() {
        Tools.clearDeclineNumber();

        // Marks a call as active before any view work; leaveChannel, the failure path and
        // onDestroy clear it again.
        AgoraEngineManager.Instance().setCalling(true);
        channelInfo = super.getIntent().getParcelableExtra("channelInfo");
        objUserInfo = super.getIntent().getParcelableExtra("objUserInfo");

        this.mRemoteContainer = super.findViewById(R.id.activity_local_call_remote_frame_view);
        this.turnDeclineView = super.findViewById(R.id.activity_local_call_turn_decline_view);
        this.mLocalContainer = super.findViewById(R.id.activity_local_call_local_frame_view);
        this.outDeclineView = super.findViewById(R.id.activity_local_call_out_decline_view);
        this.playerFrame = super.findViewById(R.id.activity_local_call_remote_cover_player);
        this.squareProgress = super.findViewById(R.id.activity_local_call_square_progress);
        this.sendGiftView = super.findViewById(R.id.activity_local_call_send_gift_view);
        this.msgContentTv = super.findViewById(R.id.activity_local_call_msg_content_tv);
        // The message adapter starts with the single system rule message from getSystemMsgs.
        this.videoMsgAdapter = new VideoMsgAdapter(this, getSystemMsgs());
        this.objAvatarIv = super.findViewById(R.id.activity_local_call_obj_avatar_iv);
        this.turnGroup = super.findViewById(R.id.activity_local_call_turn_group_view);
        this.meAvatarIv = super.findViewById(R.id.activity_local_call_me_avatar_iv);
        this.downTimeTv = super.findViewById(R.id.activity_local_call_down_time_tv);
        this.paidDescTv = super.findViewById(R.id.activity_local_call_paid_desc_tv);
        this.outGroup = super.findViewById(R.id.activity_local_call_out_group_view);
        this.objNameTv = super.findViewById(R.id.activity_local_call_obj_name_tv);
        this.listView = super.findViewById(R.id.activity_local_call_msg_list);
        this.coinsTv = super.findViewById(R.id.activity_local_call_coins_tv);

        listView.setAdapter(videoMsgAdapter);

        // Without a peer there is nobody to call, so the screen closes and no channel is
        // requested.
        if (objUserInfo == null) {
            super.finish();
        } else {
            initUserView();
            initSquareProgress();
            delayLoadingChannel();
        }
    }

    /**
     * Stretches the progress bar's image view to full size and empties it. This leaves only the 4
     * px white outline.
     */
    private void initSquareProgress() {
        ImageView imageView = squareProgress.getImageView();
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageViewParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        imageViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(imageViewParams);
        imageView.setImageResource(0);

        squareProgress.setWidth(4);
        squareProgress.setProgress(0);
        squareProgress.setColorRGB(Color.WHITE);

        // A plain background view is inserted at index 0 so it sits beneath the progress outline
        // and image.
        View proBgView = new View(App.mContext);
        proBgView.setBackgroundResource(R.drawable.android_3f3c3d_shape);
        squareProgress.addView(proBgView, 0);

        // Layout params are read only after addView, because a fresh view has none until its
        // parent assigns them.
        RelativeLayout.LayoutParams proBgParams = (RelativeLayout.LayoutParams) proBgView.getLayoutParams();
        proBgParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        proBgParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        proBgView.setLayoutParams(proBgParams);
    }

    private void initCoverPlayFrame() {
        // Plays the peer's cover video only when a copy is already cached on disk; nothing is
        // downloaded here.
        File file = coverVideoFile(objUserInfo.getUserId(), objUserInfo.getCoverVideoUri());
        if (file != null && file.exists()) {
            playerFrame.initAliVcMediaPlayer(new VideoPlayListener(playerFrame), false);
            playerFrame.setVideoPath(file.getAbsolutePath());
        }
    }

    private File coverVideoFile(String objUserId, String coverVideoUri) {
        if (StringUtils.isEmpty(coverVideoUri)) {
            return null;
        }
        // The cache name hashes user id plus URI, so the same URI for two users maps to two
        // different files.
        String fileName = Tools.md5(objUserId + coverVideoUri);
        return getVideoFile(fileName, coverVideoUri);
    }

    private File getVideoFile(String fileName, String coverVideoUri) {
        // The suffix keeps the dot, e.g. "x/y.mp4" gives ".mp4"; "x/y" gives none.
        int dotIndex = coverVideoUri.lastIndexOf(".");
        String suffix = dotIndex > coverVideoUri.lastIndexOf("/") ? coverVideoUri.substring(dotIndex) : "";
        // Files live under the public Downloads directory in a fixed subfolder, which is created
        // on first use.
        String appPath = SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS);
        File cacheFile = new File(appPath, "/stis/video/");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return new File(cacheFile, fileName + suffix);
    }

    private void delayLoadingChannel() {
        if (channelInfo != null) {
            // A channel passed in the Intent is wrapped as a successful result and fed through the
            // same callback as a server reply. Both sources then share one code path.
            Gson gson = new Gson();
            String channel = gson.toJson(channelInfo);
            Result result = new Result("findChannelInfo", true, 200, channel);
            findDataCallBack(result, null);
        } else {
            mPresenter.findChannelInfo(objUserInfo.getUserId(), true);
        }
    }

    private void setupLocalVideo() {
        // The local preview is placed in its own small container and z-ordered above the remote
        // view with setZOrderMediaOverlay(true).
        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        // Uid 0 binds the canvas to the local user's own video.
        VideoCanvas localVideoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        AgoraEngineManager.Instance().getRtcEngine().setupLocalVideo(localVideoCanvas);
    }

    @SuppressLint("CheckResult")
    private void initUserView() {
        // Placeholders come from the gender and the subclass's parameters and show until Glide
        // finishes loading.
        int[] params = getGenderParams();
        int gender = objUserInfo.getGender();
        int objGenderResId = Tools.getUserGenderAvatarSvgCircleImg(gender, params);
        RequestOptions options = new RequestOptions().placeholder(objGenderResId)
                .transform(new CircleCrop(), new CenterCrop());
        // The peer avatar is requested at crop size 80 and drawn as a circle; the own avatar below
        // uses size 150 and a square center crop.
        Glide.with(App.mContext)
                .load(objUserInfo.getCropUrl(80))
                .apply(options)
                .into(objAvatarIv);
        objNameTv.setText(objUserInfo.getNickName());

        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        int meGenderResId = Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), params);
        RequestOptions options1 = new RequestOptions().placeholder(meGenderResId)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(baseUserInfo.getCropUrl(150))
                .apply(options1)
                .into(meAvatarIv);

        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // Shows the locally cached balance; refreshCoinsCallSeconds later replaces it with server
        // values.
        coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));
    }

    private void setPaidConsumeCoinsMin(int consumeCoins) {
        // A charge of zero or less clears both the text and the badge background. For example, 60
        // shows the charged-coins string filled with 60 on the ripple background.
        paidDescTv.setText(consumeCoins <= 0 ? null : UIHelper.getString(R.string.lab_local_call_charged_coins, consumeCoins));
        paidDescTv.setBackgroundResource(consumeCoins > 0 ? R.drawable.android_2c212f_ripple_circle_style : 0);
    }

    private void playCallAudio() {
        // The ringtone loops until releaseMediaPlayer stops it: on answer, cancel, no response,
        // decline or destroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        // Stops the looping ringtone if it is playing, then frees the player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Builds the statistics payload naming caller, callee and channel for the call-start event.
     */
    private Bundle getEventParams(BaseUserInfo objUserInfo, ChannelInfo channelInfo) {
        BaseUserInfo callerUserInfo = AppUserManager.Instance().getBaseUserInfo();
        Bundle params = new Bundle();
        params.putString("callerUid", callerUserInfo.getUserId());
        params.putString("calledUid", objUserInfo.getUserId());
        params.putString("channelId", channelInfo.getChannelId());
        return params;
    }

    /**
     * Saves the new balance into the shared user manager so other screens see the same coin count.
     */
    private void refreshMyCoinsMinutes(int coins) {
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        userCoinsMinutes.setCoins(coins);
        AppUserManager.Instance().refreshMyCoinsMinutes(userCoinsMinutes);
    }

    private void refreshCoinsCallSeconds(RefreshCallEvent refreshCallEvent) {
        if (refreshCallEvent != null) {
            long canChatSeconds = refreshCallEvent.getCanChatSeconds();
            // The timer may already be released. The countdown restarts from canChatSeconds, e.g. 90
            // becomes 90000 ms.
            if (countDownTimer != null) {
                countDownTimer.refreshStart(canChatSeconds * 1000);
            }
            // The server balance is stored and shown even when the countdown has already been
            // released.
            refreshMyCoinsMinutes(refreshCallEvent.getBalance());
            coinsTv.setText(String.valueOf(refreshCallEvent.getBalance()));
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Reply to a chat line typed in the input dialog. Only server result code 20005 makes the
        // message get forwarded to the peer and echoed locally.
        if ("syncChatMessages".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                CallMsgInfo callMsgInfo = gson.fromJson(result.getData(), CallMsgInfo.class);
                if (callMsgInfo.getResultCode() == 20005) {
                    String extra = callMsgInfo.getExtra();
                    String targetId = objUserInfo.getUserId();
                    ExtraMsgInfo extraMsgInfo = gson.fromJson(extra, ExtraMsgInfo.class);
                    String content = extraMsgInfo.getOriginTxt();

                    // The original text goes to the peer over the IM channel, and the same extra
                    // is replayed into the local list through the CallMsgEvent handler.
                    GeneralCallMessage callMessage = new GeneralCallMessage(3, content, extra);
                    Message sendMessage = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, callMessage);
                    RongIM.getInstance().sendMessage(sendMessage, null, null, new ISendGiftMessageCallback());

                    String sendUserId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                    onEventMainThread(new CallMsgEvent(extra, content, sendUserId));
                }
            }
            return;
        }

        // Periodic balance and time refresh requested by the RefreshCallEvent handler; it restarts
        // the in-call countdown from the new allowance.
        if ("getNewCallData".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                RefreshCallEvent refreshCallEvent = gson.fromJson(result.getData(), RefreshCallEvent.class);
                refreshCoinsCallSeconds(refreshCallEvent);
            }
            return;
        }

        // Any other tag, including the synthetic findChannelInfo result, is treated as channel
        // info.
        if (result.isSuccess() && result.getCode() == 200) {
            Gson gson = new Gson();
            channelInfo = gson.fromJson(result.getData(), ChannelInfo.class);

            setPaidConsumeCoinsMin(channelInfo.getConsumeCoins());
            // A positive paid allowance starts the call; otherwise the subclass's buy-coins dialog
            // is shown and no channel is joined.
            if (channelInfo.getCallerMaxSeconds() > 0) {
                // 可通话
                BaseUserInfo baseUserInfo = channelInfo.getAnswerUserInfo();
                // Only an answering user with a non-empty id replaces the peer, after which the
                // header is redrawn for them.
                if (baseUserInfo != null && !StringUtils.isEmpty(baseUserInfo.getUserId())) {
                    objUserInfo = baseUserInfo;
                    initUserView();
                }

                Bundle eventParams = getEventParams(objUserInfo, channelInfo);
                Tools.statisticsEvent("caller_start_call", eventParams);
                joinVideoChannel(channelInfo);
            } else {
                // 余额不足
                showBuyCoinsDialog();
            }
        } else {
            // A failed channel lookup tears down the timer, ringtone and cover video, clears the
            // calling flag and offers the say-hi dialog instead.
            releaseDownTimer();
            releaseMediaPlayer();
            showAlertSayHiDialog();
            playerFrame.releaseVodPlayer();
            AgoraEngineManager.Instance().setCalling(false);
        }
    }

    private void sendGeneralCallMessage(int messageType) {
        // From Android N the first entry of the system locale list supplies the language sent with
        // the invitation; older versions use the default locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        BaseUserInfo myUserInfo = AppUserManager.Instance().getBaseUserInfo();
        // The extra carries this user, the channel and the language code as JSON, so the callee
        // can identify the call.
        VideoCallInfo videoCallInfo = new VideoCallInfo(myUserInfo, channelInfo, locale.getLanguage());
        Gson gson = new Gson();
        String extra = gson.toJson(videoCallInfo);

        UserInfo userInfo = Tools.getCacheRongUser(objUserInfo);
        GeneralCallMessage generalCallMessage = new GeneralCallMessage(messageType, extra);
        generalCallMessage.setUserInfo(userInfo);
        Message sendMessage = Message.obtain(objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, generalCallMessage);
        // Send results are only logged; a failed send does not change the call state.
        RongIM.getInstance().sendMessage(sendMessage, null, null, new IRongCallback.ISendMessageCallback() {

            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    /**
     * Records the outcome with the current user as sender.
     */
    private void sendCallRecordMessage(CallRecordEnum recordEnum) {
        String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
        sendCallRecordMessage(recordEnum, userId);
    }

    /**
     * The explicit-sender overload lets a rejection be recorded as coming from the peer.
     */
    private void sendCallRecordMessage(CallRecordEnum recordEnum, String senderUserId) {
        CallRecordMsgInfo recordMsgInfo = new CallRecordMsgInfo(recordEnum.getCmdType(), senderUserId);
        // Only a Connected record carries the elapsed time, taken from the on-screen text; an
        // empty label sends none.
        if (recordEnum == CallRecordEnum.Connected) {
            String callTime = downTimeTv.getText().toString();
            if (!StringUtils.isEmpty(callTime)) {
                recordMsgInfo.setCallTime(callTime);
            }
        }

        Gson gson = new Gson();
        String callMsg = gson.toJson(recordMsgInfo);
        CallRecordMessage recordMessage = new CallRecordMessage(callMsg);
        Message sendMessage = Message.obtain(objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, recordMessage);
        RongIM.getInstance().sendMessage(sendMessage, null, null, new IRongCallback.ISendMessageCallback() {

            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    private void sendCallLocalInvitation() {
        // 发送本地邀请
        sendGeneralCallMessage(1);
    }

    private void cancelLocalInvitation() {
        // 取消本地邀请
        sendGeneralCallMessage(2);
    }

    private void startConnectionDownTime() {
        // A 15-second window ticked every 50 ms drives the square outline. With 6000 ms left,
        // progress is (15000 - 6000) / 15000 * 100 = 60.
        final long millisInFuture = maxProgress * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 50) {
            @Override
            public void onTick(long millisUntilFinished, long totalMillis) {
                super.onTick(millisUntilFinished, totalMillis);
                squareProgress.setProgress(((float) (millisInFuture - millisUntilFinished) / millisInFuture) * 100F);
            }

            // Fires only if nobody answered, because UserJoinedEvent releases this timer first.
            @Override
            public void onFinish() {
                // 取消通话
                sendCallRecordMessage(CallRecordEnum.NoResponse);
                leaveChannel(false);
                callStatusReport(2); // 通知服务器关闭通话

                // 发送取消邀请
                cancelLocalInvitation();
                showAlertSayHiDialog();
                releaseMediaPlayer();
                releaseDownTimer();
            }
        };
        countDownTimer.start();
    }

    /**
     * Shows the say-hi dialog without an ended-call tip.
     */
    private void showAlertSayHiDialog() {
        showAlertSayHiDialog(null);
    }
    protected abstract void showAlertSayHiDialog(String callEndedTip);

    protected abstract void showBuyCoinsDialog();

    @Override
    protected void initListener() {
        // Each view gets its own listener; clicks arrive in onDelayClick.
        turnDeclineView.setOnClickListener(new ClickListener());
        outDeclineView.setOnClickListener(new ClickListener());
        sendGiftView.setOnClickListener(new ClickListener());
        msgContentTv.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
    }

    /**
     * The spinning animation covers the one-second gap before the screen closes. Disabling the
     * view blocks a repeated click from running the teardown twice.
     */
    private void declineClick(View view) {
        view.startAnimation(getLoadingAnimation());

        // Leaving with delay schedules delay1S, which dismisses dialogs and closes the screen one
        // second later.
        playerFrame.releaseVodPlayer();
        releaseMediaPlayer();
        releaseDownTimer();
        leaveChannel(true);
        view.setEnabled(false);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_local_call_coins_tv) {
            showBuyCoins1500Dialog(0);
        } else if (v.getId() == R.id.activity_local_call_out_decline_view) {
            // 取消通话
            sendCallRecordMessage(CallRecordEnum.Cancelled);
            callStatusReport(2); // 通知服务器关闭通话
            cancelLocalInvitation();
            declineClick(v);
        } else if (v.getId() == R.id.activity_local_call_turn_decline_view) {
            sendCallRecordMessage(CallRecordEnum.Connected);
            callStatusReport(5);
            declineClick(v);
        } else if (v.getId() == R.id.activity_local_call_send_gift_view) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAskForFlag", false);
            bundle.putString("targetId", objUserInfo.getUserId());
            bundle.putString("channelId", channelInfo.getChannelId());
            // The gift dialog is fetched through the router by path and shown without a back stack
            // entry.
            GiftsDialog giftsDialog = (GiftsDialog) ARouter.getInstance().build("/app/GiftsDialog").with(bundle).navigation();
            giftsDialog.setOnSendListener(new GiftsDialog.OnSendListener() {
                @Override
                public void onSendSuccess(RefreshCallEvent refreshCallEvent, String extra) {
                    refreshCoinsCallSeconds(refreshCallEvent);
                    addNativeCallGiftMsg(extra);
                }

                @Override
                public void onInsufficientBalance() {
                    showBuyCoins1500Dialog(1);
                }
            });
            FragmentManager manager = super.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(giftsDialog, "giftsDialog");
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_local_call_msg_content_tv) {
            CallInputMethodDialog callInputMethodDialog = new CallInputMethodDialog();
            // Typed text goes to the server with the answerer's locale; the reply returns through
            // findDataCallBack's syncChatMessages branch.
            callInputMethodDialog.setOnSendListener(new CallInputMethodDialog.OnSendListener() {
                @Override
                public void onSend(String content) {
                    String objUserId = objUserInfo.getUserId();
                    String targetLocale = channelInfo.getAnswerLocale();
                    mPresenter.syncChatMessages(content, objUserId, targetLocale);
                }
            });
            FragmentManager manager = super.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(callInputMethodDialog, "inputMethodDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    private Animation getLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        return animation;
    }

    /**
     * The channel is left at once; only the screen closing waits for the delay.
     */
    protected void leaveChannel(boolean isDelay) {
        if (isDelay) {
            new Handler().postDelayed(delay1S, 1000);
        }

        RtcEngine rtcEngine = AgoraEngineManager.Instance().getRtcEngine();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        AgoraEngineManager.Instance().setCalling(false);
    }

    /**
     * Calls the superclass back handler because this class's own onBackPressed is empty; this is
     * the path that closes the screen after a hang-up.
     */
    private Runnable delay1S = new Runnable() {
        @Override
        public void run() {
            EventBusManager.Instance().post(new DismissDialogEvent());
            LocalCallActivity.super.onBackPressed();
        }
    };

    /**
     * Left empty so the back key cannot leave a call without the teardown steps.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The peer answered: the ringing view is swapped for the in-call view, and the ringing timer
     * is cancelled so its no-response path cannot fire.
     */
    public void onEventMainThread(@NonNull UserJoinedEvent userJoinedEvent) {
        turnGroup.setVisibility(View.VISIBLE);
        outGroup.setVisibility(View.GONE);
        callStatusReport(4);
        releaseMediaPlayer();
        releaseDownTimer();
        // The in-call countdown replaces the ringing timer in the shared field.
        startCallingDownTime();

        playerFrame.releaseVodPlayer();
        playerFrame.setVisibility(View.GONE);

        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        // The remote view stays below the local preview, which was created with overlay ordering.
        surface.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surface);
        // The joiner's uid binds the remote video to this canvas.
        VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, userJoinedEvent.getUid());
        AgoraEngineManager.Instance().getRtcEngine().setupRemoteVideo(videoCanvas);
    }

    protected void startCallingDownTime() {
        // The call can last at most the caller's paid seconds, e.g. 120 gives 120000 ms ticked
        // once per second.
        long seconds = channelInfo.getCallerMaxSeconds();
        long millisInFuture = seconds * 1000;// 毫秒 为单位
        countDownTimer = new CountDownTimer(millisInFuture, 1000) { // 1s
            private long oldConsumeTime = -1;

            @Override
            public void onTick(long millisUntilFinished, long totalMillis) {
                super.onTick(millisUntilFinished, totalMillis);
                // totalMillis is the total length in ms. With totalMillis 120000 and 75000 ms
                // left, consumeTime is 45 and remainingTime is 75.
                long consumeTime = (totalMillis - millisUntilFinished) / 1000;
                long remainingTime = (totalMillis / 1000) - consumeTime;
                // The label shows elapsed time, not remaining time, so the Connected record's
                // callTime is the call's length so far.
                downTimeTv.setText(UIHelper.getString(R.string.lab_remaining_time, Tools.formatDateTime(consumeTime)));

                // Prompts a purchase when 45 seconds remain; showBuyCoins1500Dialog skips it if a
                // pay dialog is already showing.
                if (remainingTime == 45) {
                    showBuyCoins1500Dialog(0);
                }

                // Skips second zero and any repeat of a second already handled, so the refresh
                // below runs at most once per elapsed second.
                if (consumeTime == 0 || oldConsumeTime == consumeTime) {
                    return;
                }
                if (oldConsumeTime != consumeTime) {
                    oldConsumeTime = consumeTime;
                }
                // Asks the server for fresh balance and time at second 5 and at every multiple of
                // 35, e.g. 35, 70 and 105.
                if (consumeTime == 5 || (consumeTime % 35) == 00) {
                    LocalCallActivity.this.onEventMainThread(new RefreshCallEvent());
                }
            }

            // Time ran out: the call is recorded and left, status 7 is reported and the buy-coins
            // dialog is shown.
            @Override
            public void onFinish() {
                sendCallRecordMessage(CallRecordEnum.Connected);
                leaveChannel(false);
                callStatusReport(7);
                showBuyCoinsDialog();
            }
        };
        countDownTimer.start();
    }

    /**
     * Kept so that repeated prompts do not stack a second pay dialog while one is showing.
     */
    private DialogFragment coinsPayDialog;

    private void showBuyCoins1500Dialog(int payTypeValue) {
        // Nothing is shown when anchorFlag() returns true.
        if (anchorFlag()) {
            return;
        }

        if (coinsPayDialog != null && coinsPayDialog.getDialog() != null && coinsPayDialog.getDialog().isShowing()) {
            return;
        }
        // The pay dialog is built through the router by path; the type argument is 0 for the timer
        // and coin label prompts and 1 after a failed gift.
        coinsPayDialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsPayDialog").navigation();
        Bundle args = new Bundle();
        args.putInt("type", payTypeValue);
        coinsPayDialog.setArguments(args);

        FragmentManager mgr = super.getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.add(coinsPayDialog, "coinsPayDialog");
        transaction.commitAllowingStateLoss();
        // The dialog cannot be dismissed by back or outside taps.
        coinsPayDialog.setCancelable(false);
    }

    /**
     * Requests new call data for this channel; the answer arrives in findDataCallBack under
     * getNewCallData.
     */
    public void onEventMainThread(@NonNull RefreshCallEvent refreshCallEvent) {
        if (channelInfo != null) {
            // The app code comes from the channel when present, otherwise from the local default.
            int appCode = getUserAppCode(channelInfo);
            mPresenter.getNewCallData(channelInfo.getChannelId(), appCode);
        }
    }

    public void onEventMainThread(@NonNull DeclineEvent event) {
        String dataJson = event.getDataJson();
        Gson gson = new Gson();
        VideoCallInfo videoCallInfo = gson.fromJson(dataJson, VideoCallInfo.class);
        BaseUserInfo userInfo = videoCallInfo.getUser();
        ChannelInfo item = videoCallInfo.getItem();
        // Acts only when both the decliner and the channel match this call, so declines of other
        // calls are ignored.
        if (objUserInfo.getUserId().equals(userInfo.getUserId())
                && channelInfo.getChannelId().equals(item.getChannelId())) {
            // 被邀请者已拒绝
            sendCallRecordMessage(CallRecordEnum.Rejected, objUserInfo.getUserId());
            showAlertSayHiDialog(UIHelper.getString(R.string.lab_call_ended));
            leaveChannel(false);
            releaseMediaPlayer();
            releaseDownTimer();
        }
    }

    /**
     * The peer left: status 9 is reported and the same hang-up as the connected decline button
     * runs. The Connected record is sent before the delayed close, so the elapsed-time label is
     * still readable.
     */
    public void onEventMainThread(@NonNull UserOfflineEvent userOfflineEvent) {
        callStatusReport(9);
        declineClick(turnDeclineView);
        sendCallRecordMessage(CallRecordEnum.Connected);
        UIHelper.showToast(UIHelper.getString(R.string.lab_call_has_left, objUserInfo.getNickName()));
    }

    /**
     * Our join succeeded: the speaker is forced on, the 15-second ringing timer starts, the
     * invitation is sent and status 1 is reported. The cover video, local preview and ringtone
     * then start.
     */
    public void onEventMainThread(@NonNull JoinChannelEvent joinChannelEvent) {
        setSpeakerphoneEnabled();
        startConnectionDownTime();
        sendCallLocalInvitation();
        callStatusReport(1);
        initCoverPlayFrame();
        setupLocalVideo();
        playCallAudio();
    }

    public void onEventMainThread(@NonNull CallMsgEvent msgEvent) {
        String extra = msgEvent.getExtra();
        String content = msgEvent.getContent();
        String sendUserId = msgEvent.getSendUserId();
        // Sender details come from the IM user cache; if the sender is not cached, the message
        // shows with an empty user.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(sendUserId);
        BaseUserInfo baseUserInfo = new BaseUserInfo();
        if (userInfo != null) {
            Uri portraitUri = userInfo.getPortraitUri();
            baseUserInfo.setUserId(userInfo.getUserId());
            baseUserInfo.setNickName(userInfo.getName());
            if (portraitUri != null) {
                baseUserInfo.setAvatar(portraitUri.toString());
            }
        }

        Gson gson = new Gson();
        // The translated text is read from the same extra JSON that travelled with the message.
        ExtraMsgInfo extraMsgInfo = gson.fromJson(extra, ExtraMsgInfo.class);
        VideoMsgInfo videoMsgInfo = new VideoMsgInfo(false, content);
        videoMsgInfo.setTranslationTxt(extraMsgInfo.getTranslationTxt());
        videoMsgInfo.setUserInfo(baseUserInfo);
        videoMsgAdapter.onRefresh(videoMsgInfo);
    }

    public void onEventMainThread(@NonNull CallGiftEvent giftEvent) {
        String sendUserId = giftEvent.getSendUserId();
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(sendUserId);
        BaseUserInfo baseUserInfo = new BaseUserInfo();
        if (userInfo != null) {
            Uri portraitUri = userInfo.getPortraitUri();
            baseUserInfo.setUserId(userInfo.getUserId());
            baseUserInfo.setNickName(userInfo.getName());
            if (portraitUri != null) {
                baseUserInfo.setAvatar(portraitUri.toString());
            }
        }

        // Gift entries are built from the gift and sender rather than from text.
        VideoMsgInfo videoMsgInfo = new VideoMsgInfo(giftEvent.getGiftInfo(), baseUserInfo);
        videoMsgAdapter.onRefresh(videoMsgInfo);
    }

    /**
     * Echoes a gift this user sent into the local list by reusing the incoming gift handler.
     */
    private void addNativeCallGiftMsg(String extra) {
        Gson gson = new Gson();
        GiftInfo giftInfo = gson.fromJson(extra, GiftInfo.class);
        String sendUserId = AppUserManager.Instance().getBaseUserInfo().getUserId();
        onEventMainThread(new CallGiftEvent(giftInfo, sendUserId));
    }

    private void setSpeakerphoneEnabled() {
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getRtcEngine();
        boolean isSpeakerphoneEnabled = rtcEngine.isSpeakerphoneEnabled();
        // The speaker is only turned on; an already enabled speaker is left as it is.
        if (!isSpeakerphoneEnabled) {
            rtcEngine.setEnableSpeakerphone(true);
        }
    }

    /**
     * Supplied by subclasses and passed to the avatar placeholder lookups for both users.
     */
    protected abstract int[] getGenderParams();


    /**
     * Joins with the caller token and uid from the channel info; the outcome arrives as a
     * JoinChannelEvent.
     */
    private void joinVideoChannel(ChannelInfo channelInfo) {
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getRtcEngine();
        int joinChannelCode = rtcEngine.joinChannel(channelInfo.getCallerToken(),
                channelInfo.getChannelId(), null, channelInfo.getCallerUid());
        if (joinChannelCode == -5) {
            // -5 时先离开频道再重新加入
            if (rtcEngine.leaveChannel() == 0) {
                joinVideoChannel(channelInfo);
            }
        }
    }

    /**
     * Reports a numeric call event to the background report service; without channel info nothing
     * is sent.
     */
    private void callStatusReport(int event) {
        if (channelInfo != null) {
            CallStatusInfo callStatusInfo = new CallStatusInfo();
            callStatusInfo.setChannelId(channelInfo.getChannelId());
            int appCode = getUserAppCode(channelInfo);
            callStatusInfo.setAppCode(appCode);
            callStatusInfo.setEvent(event);
            Intent intent = new Intent(LocalCallActivity.this, CallReportService.class);
            intent.putExtra("callStatusInfo", callStatusInfo);
            UIHelper.startService(intent);
        }
    }

    private int getUserAppCode(ChannelInfo channelInfo) {
        // The default app code from the local lookup is overridden by the channel's own code when
        // it is non-null.
        int appCode = Tools.getAppCode("stis");
        if (channelInfo.getUserAppCode() != null) {
            appCode = channelInfo.getUserAppCode();
        }
        return appCode;
    }

    @Override
    protected void onPause() {
        // Keeps the cover video player in step with the activity's visibility.
        playerFrame.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        playerFrame.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs here however the screen ends, so the calling flag, cover video, ringtone
        // and timer are released even if no hang-up path ran.
        AgoraEngineManager.Instance().setCalling(false);
        playerFrame.releaseVodPlayer();
        releaseMediaPlayer();
        releaseDownTimer();
        super.onDestroy();
    }

    /**
     * The message list starts with one system entry holding the video rule text.
     */
    private List<VideoMsgInfo> getSystemMsgs() {
        List<VideoMsgInfo> videoMsgList = new ArrayList<>();
        videoMsgList.add(new VideoMsgInfo(true, UIHelper.getString(R.string.lab_video_rule)));
        return videoMsgList;
    }
}
