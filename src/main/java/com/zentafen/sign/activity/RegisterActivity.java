/*
 * Runs a multi-step sign-up flow in one content frame. A subclass supplies the ordered step
 * fragments, the route to open after success and the splash screen's class name. Submit and back
 * actions call onRegisterProgress, which swaps the step one place forward or back and relabels the
 * step counter and submit button. The shared basicInfo goes to each step as arguments and is taken
 * back from that step on a valid submit. After the last step the presenter registers the user, and
 * findDataCallBack stores the returned user, posts events, logs analytics, navigates and finishes.
 */
package com.zentafen.sign.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.StickyRecommendEvent;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.sign.R;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class RegisterActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, BaseActivity.OnBackListener {

    /**
     * Subclasses can clear this to keep the step counter hidden; onRegisterProgress only makes it
     * visible again while this is true.
     */
    protected boolean isShowStep = true;
    /**
     * Carried from step to step: each fragment receives it in its arguments, and submitData
     * replaces it with the fragment's copy. While it is null, no source event is logged.
     */
    protected BasicInfo basicInfo;
    private Button stepView;
    private Button submitView;
    /**
     * The step on screen. Its position is found with indexOf, so the list must hold distinct
     * instances.
     */
    private BaseRegisterFragment currPageFragment;
    private List<BaseRegisterFragment> progressFragments = new ArrayList<>();


    /**
     * Must return at least one fragment, because the first call to onRegisterProgress reads index
     * 0.
     */
    protected abstract List<BaseRegisterFragment> getRegisterFragment();

    protected abstract String getRoutePath();

    /**
     * Used as the payload of the ActivityFinish event posted after a successful registration.
     */
    protected abstract String getSplashSimpleName();

    @Override
    protected boolean onMyCreate(final Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_register);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    /**
     * 设置注册按钮是否可用
     *
     * @param enabled 是否可用
     */
    public void setSubmitViewEnable(boolean enabled) {
        // submitView is only assigned in initViews, so calling this earlier hits a null field.
        submitView.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        // 首次进入 记录统计数据
        String registerSourceEventName = registerSourceEventName(basicInfo);
        // Logged once per creation, and only when basicInfo is already set before the views are
        // built.
        if (!StringUtils.isEmpty(registerSourceEventName)) Tools.statisticsEvent(registerSourceEventName);

        submitView = super.findViewById(R.id.activity_register_submit_view);
        stepView = super.findViewById(R.id.activity_register_step_view);

        this.progressFragments = getRegisterFragment();
        // currPageFragment is still null here, so this shows step 0 with no animation.
        onRegisterProgress(false, false);
    }

    private String registerSourceEventName(BasicInfo basicInfo) {
        if (basicInfo != null) {
            // Identity type 5, 4, 3 or 2 picks its own event name, and any other value gets the
            // email name. findDataCallBack later turns "source" into "success" in the same name.
            return basicInfo.getIdentityType() == 5 ? "Google_register_source" : basicInfo.getIdentityType() == 4 ? "Phone_register_source" :
                    basicInfo.getIdentityType() == 3 ? "Apple_register_source" :
                            basicInfo.getIdentityType() == 2 ? "Facebook_register_source" : "Email_register_source";
        }
        return null;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();

        changeBackIconColor();
    }


    public BaseRegisterFragment getCurrPageFragment() {
        return currPageFragment;
    }

    /**
     * 更改导航栏返回按钮icon颜色
     */
    protected void changeBackIconColor() {
        Toolbar toolbar = super.findViewById(R.id.activity_header_tool_view);
        if (toolbar != null) {
            // SRC_ATOP recolours the icon to the primary colour and keeps its transparent areas.
            Drawable upDrawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_back_left);
            if (upDrawable != null)
                upDrawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(upDrawable);
        }
    }

    /**
     * 切换注册步骤页面
     *
     * @param isAnim   是否执行切换动画
     * @param isAnimIn 是否返回上一步
     */
    private void onRegisterProgress(boolean isAnim, boolean isAnimIn) {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Moves at most one step: forward when isAnimIn is false and back when it is true, staying
        // put at either end. For example, with 3 steps a forward call at index 2 keeps index 2.
        if (currPageFragment == null) currPageFragment = progressFragments.get(0);
        else {
            final int progressFragmentSize = progressFragments.size();
            int index = progressFragments.indexOf(currPageFragment);
            if (!isAnimIn && index < progressFragmentSize - 1)
                currPageFragment = progressFragments.get(index + 1);
            else if (isAnimIn && index > 0) currPageFragment = progressFragments.get(index - 1);
        }

        // Forward uses the push_left pair and back uses push_right. The first display gets no
        // animation.
        if (isAnim) {
            if (!isAnimIn) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
        }

        int index = progressFragments.indexOf(currPageFragment);
        if (!isShowStep) stepView.setVisibility(View.GONE);
        // The last step hides the counter and labels the button "submit". Other steps show
        // "continue" and a counter built from index+1 and size, so index 0 of 3 gives 1 and 3.
        if (index == (progressFragments.size() - 1)) {
            stepView.setBackgroundResource(R.drawable.android_ripple_oval_style);
            stepView.setVisibility(View.GONE);
            submitView.setText(R.string.lab_submit);
        } else {
            stepView.setText(UIHelper.getString(R.string.register_step, (index + 1), (progressFragments.size())));
            if (isShowStep) stepView.setVisibility(View.VISIBLE);
            submitView.setText(R.string.continue_txt);
            stepView.setBackground(null);
        }

        // A new Bundle is built on every switch, so the step being shown receives the latest
        // basicInfo.
        Bundle bundle = new Bundle();
        bundle.putParcelable("basicInfo", basicInfo);
        currPageFragment.setArguments(bundle);

        // commitAllowingStateLoss lets the switch run even after state is saved, at the cost of
        // the change not being restored.
        transaction.replace(R.id.activity_register_content_frame, currPageFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        // Registers this activity so the base class routes back actions to backOperate.
        onBackListener = this;
        submitView.setOnClickListener(new ClickListener());
    }

    /**
     * 继续注册 先进行数据校验
     */
    public void continueRegister() {
        // Steps that need server validation start their own check. Other steps submit directly.
        if (currPageFragment.isNetworkCheck()) currPageFragment.startNetworkCheck(); // 执行联网校验
        else submitData();
    }

    /**
     * 提交数据
     */
    public void submitData() {
        // A non-empty message from the step blocks progress; nothing else happens here.
        if (StringUtils.isEmpty(currPageFragment.getMessage())) {
            this.basicInfo = currPageFragment.getBasicInfo();

            int currIndex = progressFragments.indexOf(currPageFragment);
            // Steps before the last advance locally. The last step sends the merged info to the
            // presenter, and the reply arrives in findDataCallBack.
            if (currIndex < (progressFragments.size() - 1)) {
                registerProgressStatistics(currIndex);
                onRegisterProgress(true, false);
            } else {
                registerProgressStatistics(currIndex);
                mPresenter.register(basicInfo, true);
            }
        }
    }

    /**
     * 注册进度统计
     *
     * @param fragmentIndex 当前注册步骤的下标
     */
    private void registerProgressStatistics(int fragmentIndex) {
        Bundle bundle = new Bundle();
        // The index is zero-based, so the second step logs Register_progress_1.
        String eventName = "Register_progress_" + fragmentIndex;
        bundle.putString("fragmentName", currPageFragment.getFragmentName());
        Tools.statisticsEvent(eventName, bundle);
    }

    /**
     * 模拟点击提交按钮
     */
    public void submitPerformClick() {
        // Goes through the same ClickListener path as a real tap, so the click handling in the
        // base class applies.
        submitView.performClick();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_left_operate_view)
            backOperate();
        else if (view.getId() == R.id.activity_register_submit_view)
            continueRegister();
    }

    @Override
    public void backOperate() {
        if (checkBack()) super.finish();
    }

    /**
     * Returns true only on the first step. On any later step it moves back one step and returns
     * false, so the activity stays open.
     */
    private boolean checkBack() {
        int index = progressFragments.indexOf(currPageFragment);
        if (index == 0) return true;
        else {
            // 返回上一个注册步骤
            onRegisterProgress(true, true);
        }
        return false;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Success needs both the flag and code 200. Empty data falls through to the failure toast.
        if (result.isSuccess() && result.getCode() == 200) {
            String data = result.getData();

            if (!StringUtils.isEmpty(data)) {
                BaseInfo baseInfo = AppUserManager.Instance().getBaseInfo(data);
                BasicInfo _basicInfo = baseInfo != null ? (BasicInfo) baseInfo : null;

                // If the data is non-empty but holds no user id, the method returns at the return
                // below and shows no message.
                if (_basicInfo != null && !StringUtils.isEmpty(_basicInfo.getUserId())) {
                    // 更改用户认证方式
                    _basicInfo.setIdentityType(Integer.parseInt(tag.toString()));

                    String successEventName = registerSourceEventName(_basicInfo);
                    // 注册成功 记录统计数据
                    if (!StringUtils.isEmpty(successEventName))
                        Tools.statisticsEvent(successEventName.replace("source", "success"));

                    ArrayList followUserBeans = _basicInfo.getFollowUserList();
                    // Only a list of exactly 9 followed users is posted as a sticky event. It is
                    // then cleared so it is not saved with the user.
                    if (followUserBeans != null && followUserBeans.size() == 9) {
                        StickyRecommendEvent event = new StickyRecommendEvent(followUserBeans);
                        EventBusManager.Instance().postSticky(event);
                        _basicInfo.setFollowUserList(null);
                    }

                    // 保存用户信息
                    AppUserManager.Instance().setUserInfo(_basicInfo);

                    String splashSimpleName = getSplashSimpleName();
                    // 记录注册成功统计事件
                    Tools.statisticsEvent("Register_success");
                    // 关闭启动页
                    EventBusManager.Instance().post(new ActivityFinish(splashSimpleName));

                    // 统计用户唯一Id
                    FirebaseStatisticsManager.Instance().setUserId(_basicInfo.getUserId());
                    // 连接融云服务
                    ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());

                    // firstSession=true is passed to the screen the subclass routes to.
                    ARouter.getInstance().build(getRoutePath()).withBoolean("firstSession", true).navigation();

                    // 开启定位服务
                    AppLocationManager.Instance().startLocation();

                    super.finish();
                }
                return;
            }
        } else if (result.getCode() == 5003) {
            String message = result.getMessage();
            if (!StringUtils.isEmpty(message)) {
                showGeneralMsgDialog(message);
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the toolbar back button.
        if (checkBack()) super.onBackPressed();
    }

    /**
     * 展示常规消息dialog
     *
     * @param message 消息体
     */
    protected void showGeneralMsgDialog(String message) {
        GeneralMsgDialog dialogFragment = new GeneralMsgDialog();
        Bundle args = new Bundle();
        // The dialog reads its text from the "descMsg" argument.
        args.putString("descMsg", message);
        dialogFragment.setArguments(args);

        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(dialogFragment, "generalMsgDialog");
        transaction.commitAllowingStateLoss();
    }


}
