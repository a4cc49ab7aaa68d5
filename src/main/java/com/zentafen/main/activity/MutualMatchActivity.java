/*
 * Presents a full-screen, dialog-styled match screen for another user named in the launching
 * intent's data URI, and lets the viewer send that user a first message. initViews reads userId,
 * nickName and avatarUrl from that URI, shows the name, starts the logo animation and loads the
 * avatar after a delay. Tapping the message text opens an InputMethodDialog whose result is
 * written back into contentTv. The send view passes that text with the stored userId to
 * MainPresenter.sayHi, and findDataCallBack closes the screen once the reply tagged "sayHi"
 * succeeds.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.InputMethodDialog;

public abstract class MutualMatchActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Read once in initViews and reused by both the sayHi request and the SayHiInfo event posted
     * on success.
     */
    private String userId;
    private TextView nameTv;
    private View sendView;
    private TextView contentTv;
    private View cancelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The match event is reported first, ahead of the base activity's own creation steps,
        // while status bar styling is applied only after super.onCreate returns.
        Tools.statisticsEvent("Match_success");
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_mutual_match);
        activityDialogStyle();
        return true;
    }

    //设置弹框样式
    private void activityDialogStyle(){
        // The window is stretched to fill the screen and centred, and touches outside it do not
        // finish the activity, so leaving goes through the cancel view or a successful send rather
        // than a stray outside tap.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        // The intent must carry a data URI; any of the three query parameters comes back null if
        // absent, and a null nickName is passed as is into the formatted name string.
        Uri uri = super.getIntent().getData();
        userId = uri.getQueryParameter("userId");
        String nickName = uri.getQueryParameter("nickName");
        String avatarUrl = uri.getQueryParameter("avatarUrl");
        nameTv = super.findViewById(R.id.activity_mutual_match_name_tv);
        sendView = super.findViewById(R.id.activity_mutual_match_send_view);
        contentTv = super.findViewById(R.id.activity_mutual_match_content_tv);
        ImageView coverIv = super.findViewById(R.id.activity_mutual_match_cover_iv);
        cancelView = super.findViewById(R.id.activity_mutual_match_cancel_view);
        ImageView logoIv = super.findViewById(R.id.activity_mutual_match_logo_iv);
        // The formatted string is parsed as HTML, so markup in the resource and in nickName is
        // rendered rather than shown literally.
        nameTv.setText(Html.fromHtml(UIHelper.getString(R.string.lab_name_likes_you_too, nickName)));
        delayedShowCover(avatarUrl, coverIv);
        showMatchAnimation(logoIv);
    }

    private void delayedShowCover(final String userAvatar, final ImageView coverIv){
        // The Handler is created on the UI thread, so the Runnable runs there after 1500 ms; until
        // then the cover is empty, and the transparent placeholder keeps it blank while Glide
        // loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestOptions requestOptions = new RequestOptions().placeholder(android.R.color.transparent).transform(new CenterCrop());
                Glide.with(App.mContext).load(getCropAvatar(userAvatar, 300)).apply(requestOptions).into(coverIv);
            }

            // Returns url unchanged, so the avatar URL from the intent is loaded as given,
            // whatever size is passed.
            public String getCropAvatar(String url, int size) {
                return url;
            }
        }, 1500);
    }

    protected abstract int[] getGenderParams();

    private void showMatchAnimation(View v){
        Animation animation = AnimationUtils.loadAnimation(App.mContext, R.anim.anim_match_show);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // setFillAfter keeps the logo at the animation's final frame instead of snapping back to
        // its layout state when anim_match_show ends.
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    @Override
    protected void initListener() {
        // Each view gets its own ClickListener; onDelayClick below tells them apart by view id.
        cancelView.setOnClickListener(new ClickListener());
        contentTv.setOnClickListener(new ClickListener());
        sendView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.activity_mutual_match_cancel_view){
            super.finish();
        }else if(v.getId() == R.id.activity_mutual_match_content_tv){
            // The dialog is added without a container and receives the current text under the
            // "content" argument, so editing resumes from what is already shown.
            FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
            InputMethodDialog inputMethodDialog = new InputMethodDialog();
            inputMethodDialog.setOnInputListener(new InputMethodDialog.OnInputListener() {
                @Override
                public void onResult(String value, boolean isSendClick) {
                    contentTv.setText(value);
                    if(isSendClick){
                        sendView.performClick();
                    }

                }
            });
            String content = contentTv.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            inputMethodDialog.setArguments(bundle);
            ft.add(inputMethodDialog, "inputMethodDialog");
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // activity state is saved, at the cost that the dialog may not be restored.
            ft.commitAllowingStateLoss();

        }else if(v.getId() == R.id.activity_mutual_match_send_view){
            String content = contentTv.getText().toString();
            // Empty text shows a toast and sends nothing.
            if(StringUtils.isEmpty(content)){
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            mPresenter.sayHi(userId, content, true, true);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Both isSuccess and code 200 are required; a success with any tag other than "sayHi"
        // falls through and does nothing, while any failure shows a toast built from result and
        // network_request_failed.
        if(result.isSuccess() && result.getCode() == 200){
            if("sayHi".equals(result.getTag())){
                Tools.statisticsEvent("Match_send_message_success");
                // Posts SayHiInfo for this userId, with -1 as its second argument, so subscribers
                // hear of the sent message before this screen closes.
                SayHiInfo sayHiInfo = new SayHiInfo(userId, -1);
                EventBusManager.Instance().post(sayHiInfo);
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            }
        }else{
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
