package com.zentafen.search.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.search.R;
import com.zentafen.search.entity.SearchTabType;
import com.zentafen.search.event.UpgradeJitterEvent;
import com.zentafen.search.presenter.SearchPresenter;
import com.zentafen.search.utils.SmoothScroller;

import java.util.Locale;

public abstract class SearchActivity extends BaseMvpActivity<IBaseView, SearchPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener, ValueAnimator.AnimatorUpdateListener {

    protected GeneralRefreshView generalRefreshView;

    /**
     * Built once by the subclass; its item count drives the see-more and scroll logic.
     */
    protected GeneralRecyclerAdapter baseAdapter;

    private ViewGroup seeMoreVg;

    private View upgradeContentCard, upgradeContentView;

    private Button upgradeMemberBt;

    /**
     * The banner's translationY as laid out, read once in initViews and used as the hidden
     * position that hiddenAnimation returns to.
     */
    private float upgradeViewHeight;

    /**
     * Shared by show and hide; onAnimationUpdate always writes to upgradeContentView, whichever
     * view is passed in.
     */
    private ValueAnimator valueAnimator;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_search);
        return true;
    }

    @Override
    protected void initViews() {
        upgradeContentView = super.findViewById(R.id.activity_search_upgrade_content_layout);
        TextView textView = super.findViewById(R.id.activity_search_agreement_policy_tv);
        upgradeContentCard = super.findViewById(R.id.activity_search_upgrade_content_card);
        upgradeMemberBt = super.findViewById(R.id.activity_search_upgrade_member_bt);
        seeMoreVg = super.findViewById(R.id.activity_search_see_more_layout);
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        // Read before any animation runs, so the layout's initial translationY defines "hidden";
        // if that value were 0, show and hide would target the same position.
        upgradeViewHeight = upgradeContentView.getTranslationY();
        // The button's scale animation starts at once, whatever the banner state.
        upgradeMemberBt.startAnimation(getScaleAnimation());
        baseAdapter = getRecyclerAdapter(mActivity);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        initAgreementPolicy(textView);
        contentTv.setText(R.string.lab_search_results);
        generalRefreshView.loadData();
        initValueAnimator();
    }

    private void initValueAnimator() {
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(this);
        // 200 ms per slide; show and hide reuse this duration from wherever the banner currently
        // is.
        valueAnimator.setDuration(200);
    }

    private Animation getScaleAnimation() {
        return AnimationUtils.loadAnimation(App.mContext, R.anim.but_scale_anim);
    }

    @Override
    protected void initListener() {
        upgradeContentView.setOnClickListener(new BaseActivity.ClickListener());
        upgradeMemberBt.setOnClickListener(new BaseActivity.ClickListener());
        seeMoreVg.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        int vId = view.getId();
        if (vId == R.id.activity_search_see_more_layout) {
            // Acts only while the first child is a TextView, so whether a repeat click during
            // loading is ignored depends on the root of the loading layout swapped in below.
            View seeMoreTextItem = seeMoreVg.getChildAt(0);
            if (seeMoreTextItem instanceof TextView) {
                //添加搜索Loading item
                generalRefreshView.loadInitMore();
                // Taken after loadInitMore and before the footer swap; the scroll below targets
                // this index.
                int oldSize = baseAdapter.getItemCount();
                addSeeMoreContent(R.layout.see_more_lottie_item);
                //滚动到适合位置
                SmoothScroller smoothScroller = new SmoothScroller(App.mContext);
                generalRefreshView.scrollToPosition(oldSize, smoothScroller);
            }
        } else if (vId == R.id.activity_search_upgrade_member_bt) {
            // Opens the play screen with this tag and the value 3.
            UIHelper.startPlayActivity("Show_more_search_type_upgrade_success", 3);
        }
    }

    public void onEventMainThread(@NonNull SearchTabType event) {
        // Only SearchTabType.All applies; for a VIP user the banner also slides away.
        if (event == SearchTabType.All) {
            generalRefreshView.scrollToPositionRefresh();
            boolean isVip = AppUserManager.Instance().isVipFlag();
            //VIP会员隐藏升级卡片
            if (isVip) {
                hiddenAnimation(upgradeContentView);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The values come from setFloatValues, so the cast to float holds.
        float newTranslationY = (float) animation.getAnimatedValue();
        upgradeContentView.setTranslationY(newTranslationY);
    }

    private void showAnimation(View targetView) {
        float curTranslationY = targetView.getTranslationY();
        //判断是否为vip和已经显示VIP卡片了
        boolean isVip = AppUserManager.Instance().isVipFlag();
        // Skips when the banner is already shown (translation 0) or the user is VIP; e.g. from a
        // hidden offset of 120 it animates from 120 to 0 over 200 ms.
        if (curTranslationY != 0 && !isVip) {
            // Cancelling first stops a running hide, so the new run starts from the current offset
            // instead of finishing the old one.
            valueAnimator.cancel();
            valueAnimator.setFloatValues(curTranslationY, 0);
            valueAnimator.start();
        }
    }

    private void hiddenAnimation(View targetView) {
        float curTranslationY = targetView.getTranslationY();
        // Skips when the banner already sits at the hidden offset.
        if (curTranslationY != upgradeViewHeight) {
            valueAnimator.cancel();
            valueAnimator.setFloatValues(curTranslationY, upgradeViewHeight);
            valueAnimator.start();
        }
    }

    public void onEventMainThread(@NonNull UpgradeJitterEvent event) {
        if (SearchTabType.All == event.getSearchTabType()) {
            Animation animation = upgradeContentCard.getAnimation();
            // The first event starts the shake; later events clear and restart the card's current
            // animation object, replaying it from the start.
            if (animation == null) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(App.mContext, R.anim.slight_shake);
                upgradeContentCard.startAnimation(shakeAnimation);
            } else {
                upgradeContentCard.clearAnimation();
                upgradeContentCard.startAnimation(animation);
            }
        }
    }

    /**
     * Takes the adapter size before the load (oldSize) and the size of the loaded page (newSize),
     * and ends by turning off load-more in every case.
     */
    protected void loadedDataOperate(int oldSize, int newSize) {
        // Uses the adapter's count, not newSize; e.g. with oldSize 10 and 15 items now, it scrolls
        // to position 11.
        int curSize = baseAdapter.getItemCount();
        // Any item at all restores the text prompt, replacing a loading layout, and makes the
        // container's parent visible; an empty list leaves the footer as it is.
        if (curSize > 0) {
            //显示see more提示
            addSeeMoreContent(R.layout.see_more_text_item);
            ((View) seeMoreVg.getParent()).setVisibility(View.VISIBLE);
        }
        // Scrolls only when the list grew.
        if (curSize > oldSize) {
            SmoothScroller smoothScroller = new SmoothScroller(App.mContext);
            generalRefreshView.scrollToPosition(oldSize + 1, smoothScroller);
        }
        //显示VIP横幅
        if (!AppUserManager.Instance().isVipFlag() && newSize >= 3) {
            // The banner shows only for non-VIP users whose last load returned at least 3 items;
            // with newSize 2, or for a VIP user, it slides away.
            showAnimation(upgradeContentView);
        } else {
            hiddenAnimation(upgradeContentView);
        }
        //禁用加载更多
        generalRefreshView.setLoadingMoreEnabled(false);
    }

    /**
     * 添加see more内容
     */
    private void addSeeMoreContent(int layoutId) {
        // Clearing first keeps exactly one footer child, which the TextView check in onDelayClick
        // relies on.
        seeMoreVg.removeAllViews();
        // Inflating with a null parent drops the root's XML layout params, so the container's
        // defaults apply.
        View seeMoreItem = LayoutInflater.from(App.mContext).inflate(layoutId, null);
        seeMoreVg.addView(seeMoreItem);
    }

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    /**
     * 初始化隐私协议政策
     *
     * @param view 要显示的view
     */
    public void initAgreementPolicy(TextView view) {
        // Spans are placed at the first occurrence of each localized phrase in the view's current
        // text; both must be present, otherwise indexOf returns -1 and setSpan throws
        // IndexOutOfBoundsException.
        String privacyString = view.getText().toString();
        SpannableString spanString = new SpannableString(privacyString);
        String privacyPolicy = UIHelper.getString(R.string.privacy_policy);
        String serviceAgreement = UIHelper.getString(R.string.service_agreement);
        String serviceUrl = Tools.getCompleteUrl("terms");
        TxtClickListener txtClickListener = new TxtClickListener(serviceAgreement, serviceUrl);
        spanString.setSpan(new Clickable(txtClickListener), privacyString.indexOf(serviceAgreement),
                privacyString.indexOf(serviceAgreement) + serviceAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacyUrl = Tools.getCompleteUrl("privacy");
        txtClickListener = new TxtClickListener(privacyPolicy, privacyUrl);
        spanString.setSpan(new Clickable(txtClickListener), privacyString.indexOf(privacyPolicy),
                privacyString.indexOf(privacyPolicy) + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT); //设置点击高亮色为透明
    }

    /**
     * 可点击的文字span
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            // Hands the tap to the wrapped TxtClickListener.
            mListener.onClick(v);
        }

        /**
         * 重写updateDrawState方法
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);   //设置下划线
        }
    }

    /**
     * Holds one link's title and URL; each tap opens the in-app web screen for them.
     */
    public class TxtClickListener extends NoDoubleClickListener {
        public String title, webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri.Builder builder = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon();
            Uri uri = builder.appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            SearchActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Called once from initViews with mActivity; the returned adapter becomes baseAdapter and is
     * the one whose count loadedDataOperate reads.
     */
    protected abstract GeneralRecyclerAdapter getRecyclerAdapter(Context context);
}
