package com.zentafen.library.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.R;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.view.LoadingDialog;

/**
 * Activity base: onMyCreate sets the content, then initViews, initToolBar and initListener run in
 * that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected FragmentActivity mActivity;
    protected LoadingDialog loadingDialog;
    /** initViews may turn this off; initToolBar reads it afterwards. */
    protected boolean isShowBackBut = true;
    /** When set, back in the header calls it instead of finish(). */
    protected OnBackListener onBackListener;
    protected ClickListener clickListener = new ClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setSystemBarTint();
        // false means the subclass has already left (finish or redirect), so no views are set up.
        if (onMyCreate(savedInstanceState)) {
            initViews();
            initToolBar();
            initListener();
        }
        // Sticky, so a screen opened after a sticky post still gets it.
        EventBusManager.Instance().registerSticky(this);
    }

    @Override
    protected void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    /**
     * Finishes the named screen, or with finishAll every screen but the named one.
     */
    public void onEventMainThread(ActivityFinish activityFinish) {
        boolean isNamed = getClass().getSimpleName().equals(activityFinish.getSimpleName());
        if (activityFinish.isFinishAll() != isNamed) {
            finish();
        }
    }

    protected abstract boolean onMyCreate(Bundle savedInstanceState);

    protected void initViews() {
    }

    protected void initListener() {
    }

    //视图点击事件的实现方法
    protected void onDelayClick(View v) {
    }

    /**
     * The shared header is optional. A navigation icon already set by initViews is kept.
     */
    protected void initToolBar() {
        Toolbar toolbar = findViewById(R.id.activity_header_tool_view);
        if (toolbar != null) {
            if (!isShowBackBut) toolbar.setNavigationIcon(null);
            else if (toolbar.getNavigationIcon() == null) toolbar.setNavigationIcon(R.mipmap.icon_back_left);
            toolbar.setNavigationOnClickListener(v -> back());
        }
        View leftView = findViewById(R.id.header_layout_left_operate_view);
        if (leftView != null) leftView.setOnClickListener(v -> back());
    }

    private void back() {
        if (onBackListener != null) onBackListener.backOperate();
        else finish();
    }

    /**
     * Default status bar: white with dark icons. Safe to call again.
     */
    protected void setSystemBarTint() {
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Transparent status bar over the content; dark icons when true, light icons when false.
     */
    protected void setStatusBarStyle(boolean darkIcons) {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | (darkIcons ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
    }

    /**
     * A short sideways shake that swings the given number of times.
     */
    protected Animation shakeAnimation(int counts) {
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(counts));
        animation.setDuration(1000);
        return animation;
    }

    /**
     * commitAllowingStateLoss lets this run after the state is saved. Only the newest loading
     * dialog is tracked.
     */
    protected void showDialog(boolean cancelable) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        transaction.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public interface OnBackListener {
        void backOperate();
    }

    /**
     * An inner class, so clicks reach this activity's onDelayClick.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
