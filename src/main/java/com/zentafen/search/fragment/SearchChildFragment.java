/*
 * Base fragment for one search tab that shows a paged result list, a "see more" footer, a slide-in
 * upgrade banner and a notice with tappable policy links. Subclasses supply the list adapter.
 * Refresh and load-more both ask SearchPresenter for the same tab code, and loadedDataOperate then
 * sets the footer, scroll position and banner state from the loaded count. The banner's hidden
 * position is its layout translationY, read in initViews, and one shared ValueAnimator slides it
 * between that offset and 0. Bus events naming a tab trigger a scroll-to-top refresh, and jitter
 * events shake the banner card.
 */
package com.zentafen.search.fragment;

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
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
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

public abstract class SearchChildFragment extends BaseMvpFragment<IBaseView, SearchPresenter>
        implements IBaseView, GeneralRefreshView.LoadingListener, ValueAnimator.AnimatorUpdateListener {

    protected GeneralRecyclerAdapter baseAdapter;

    protected SearchTabType searchTabType;

    protected GeneralRefreshView generalRefreshView;
    private View upgradeContentView;
    private View upgradeContentCard;
    private Button upgradeMemberBt;
    private ViewGroup seeMoreVg;
    private TextView upgradeTitleTv;
    /**
     * Hidden offset of the banner, taken from its layout translationY before any animation runs;
     * hiding animates back to this value and showing animates to 0.
     */
    private float upgradeViewHeight;
    /**
     * Shared by show and hide, so starting one cancels the other mid-slide.
     */
    private ValueAnimator valueAnimator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_child, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        Bundle bundle = super.getArguments();
        upgradeContentView = rootView.findViewById(R.id.fragment_search_child_upgrade_content_layout);
        TextView agreementPolicyTv = rootView.findViewById(R.id.fragment_search_child_agreement_policy_tv);
        upgradeContentCard = rootView.findViewById(R.id.fragment_search_child_upgrade_content_card);
        upgradeMemberBt = rootView.findViewById(R.id.fragment_search_child_upgrade_member_bt);
        upgradeTitleTv = rootView.findViewById(R.id.fragment_search_child_upgrade_title_tv);
        // Arguments must hold the tab under the key searchTabType; with no arguments, bundle is
        // null and this lookup throws.
        searchTabType = (SearchTabType) bundle.getSerializable("searchTabType");
        seeMoreVg = rootView.findViewById(R.id.fragment_search_child_see_more_layout);
        generalRefreshView = rootView.findViewById(R.id.general_refresh_content_view);

        // The Vip tab gets its own banner title; every other tab uses the daily-picks title.
        upgradeTitleTv.setText(searchTabType == SearchTabType.Vip ? R.string.lab_get_full_access_vip : R.string.lab_unlock_daily_picks);

        // Must be read before any animation starts, since a later read could catch a mid-slide
        // offset.
        upgradeViewHeight = upgradeContentView.getTranslationY();

        upgradeMemberBt.startAnimation(getScaleAnimation());
        baseAdapter = getRecyclerAdapter(mActivity);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        initAgreementPolicy(agreementPolicyTv);
        initValueAnimator();
        initListener();
    }

    private void initValueAnimator() {
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(this);
        // 200 ms; start and end values are set on each call in showAnimation and hiddenAnimation.
        valueAnimator.setDuration(200);
    }

    private Animation getScaleAnimation() {
        return AnimationUtils.loadAnimation(App.mContext, R.anim.but_scale_anim);
    }

    @Override
    protected void initListener() {
        upgradeContentView.setOnClickListener(new NormalBaseFragment.ClickListener());
        upgradeMemberBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        seeMoreVg.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_search_child_see_more_layout) {
            // Acts only when the footer's first child is a TextView; the footer is then swapped
            // for the lottie layout, and loadedDataOperate puts the text layout back.
            if (seeMoreVg.getChildAt(0) instanceof TextView) {
                generalRefreshView.loadInitMore();
                int itemCount = baseAdapter.getItemCount();
                addSeeMoreContent(R.layout.see_more_lottie_item);
                SmoothScroller smoothScroller = new SmoothScroller(App.mContext);
                // Scrolls to the position equal to the count read above; with 20 items that is
                // position 20, just past the last current one.
                generalRefreshView.scrollToPosition(itemCount, smoothScroller);
            }
        } else if (v.getId() == R.id.fragment_search_child_upgrade_member_bt) {
            UIHelper.startPlayActivity("Show_more_search_type_upgrade_success", 3);
        }
    }

    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int pageNum, int pageSize) {
        // Refresh and load-more send the same request; only the page arguments from
        // GeneralRefreshView differ, and the tab's code selects the list.
        mPresenter.findSearchDiscover(pageNum, pageSize, searchTabType.getType());
    }

    @Override
    public void onLoadMore(int pageNum, int pageSize) {
        mPresenter.findSearchDiscover(pageNum, pageSize, searchTabType.getType());
    }

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    public void onEventMainThread(@NonNull SearchTabType searchTabType) {
        // Matches this fragment's own tab or All, so one All post reaches every tab fragment
        // registered on the bus.
        if (searchTabType == SearchChildFragment.this.searchTabType
                || searchTabType == SearchTabType.All) {
            generalRefreshView.scrollToPositionRefresh();

            // Only VIP users lose the banner here; for other users its state is left as it is.
            if (AppUserManager.Instance().isVipFlag()) {
                hiddenAnimation(upgradeContentView);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is a float because both animations are set up with setFloatValues.
        float animatedValue = (float) animation.getAnimatedValue();
        upgradeContentView.setTranslationY(animatedValue);
    }

    private void showAnimation(View upgradeContentView) {
        float translationY = upgradeContentView.getTranslationY();
        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        // Skips when the banner is already at 0 (fully shown) or the user is VIP; otherwise it
        // cancels any running hide and slides from the current offset.
        if (translationY != 0 && !vipFlag) {
            valueAnimator.cancel();
            valueAnimator.setFloatValues(translationY, 0);
            valueAnimator.start();
        }
    }

    private void hiddenAnimation(View upgradeContentView) {
        float translationY = upgradeContentView.getTranslationY();
        // Nothing to do if already at the hidden offset; otherwise it slides from wherever the
        // banner is, even mid-show.
        if (translationY != upgradeViewHeight) {
            valueAnimator.cancel();
            valueAnimator.setFloatValues(translationY, upgradeViewHeight);
            valueAnimator.start();
        }
    }

    public void onEventMainThread(@NonNull UpgradeJitterEvent upgradeJitterEvent) {
        if (searchTabType == upgradeJitterEvent.getSearchTabType()) {
            Animation animation = upgradeContentCard.getAnimation();
            // With no animation on the card, loads and starts the shake; if one is attached,
            // clearing and restarting it replays it from the start instead of stacking.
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
     * Subclasses return the adapter for their result rows; it is called in initViews with the host
     * activity.
     */
    protected abstract GeneralRecyclerAdapter getRecyclerAdapter(Context context);

    /**
     * initPosition picks the scroll target; itemCount decides the banner, which non-VIP users see
     * with 3 or more, or always on the Vip tab.
     */
    protected void loadedDataOperate(int initPosition, int itemCount) {
        // The footer, and the parent that holds it, appear only once the list has items.
        if (baseAdapter.getItemCount() > 0) {
            addSeeMoreContent(R.layout.see_more_text_item);
            View parent = (View) seeMoreVg.getParent();
            parent.setVisibility(View.VISIBLE);
        }

        // Scrolls to the item after initPosition only when the list is longer: with 10 items and
        // initPosition 4 the target is 5, and with 4 items there is no scroll.
        if (baseAdapter.getItemCount() > initPosition) {
            SmoothScroller smoothScroller = new SmoothScroller(App.mContext);
            generalRefreshView.scrollToPosition(initPosition + 1, smoothScroller);
        }

        // Traced: a non-VIP user on Popular with itemCount 2 hides the banner, the same user on
        // Vip shows it, and a VIP user on Vip leaves it unchanged.
        if (!AppUserManager.Instance().isVipFlag() && (itemCount >= 3 || searchTabType == SearchTabType.Vip)) {
            showAnimation(upgradeContentView);
        } else if (searchTabType != SearchTabType.Vip) {
            hiddenAnimation(upgradeContentView);
        }
        // Automatic load-more is switched off after each load, so further pages come through the
        // see-more footer's loadInitMore call.
        generalRefreshView.setLoadingMoreEnabled(false);
    }

    /**
     * Clears the footer first so it holds one child; inflating with a null parent means the layout
     * root's own params are not applied.
     */
    private void addSeeMoreContent(int layoutId) {
        seeMoreVg.removeAllViews();
        View seeMoreChild = LayoutInflater.from(App.mContext).inflate(layoutId, null);
        seeMoreVg.addView(seeMoreChild);
    }

    /**
     * Both link labels must occur in the notice text, since indexOf gives -1 otherwise and setSpan
     * rejects a negative start. Only the first occurrence of each becomes a link.
     */
    public void initAgreementPolicy(TextView msgNoticeTv) {
        String msgNoticeStr = msgNoticeTv.getText().toString();
        SpannableString spannable = new SpannableString(msgNoticeStr);

        String privacyPolicyStr = UIHelper.getString(R.string.privacy_policy);
        String serviceAgreementStr = UIHelper.getString(R.string.service_agreement);

        String agreementUrl = Tools.getCompleteUrl("terms");
        TxtClickListener termsTxtListener = new TxtClickListener(serviceAgreementStr, agreementUrl);
        spannable.setSpan(new Clickable(termsTxtListener), msgNoticeStr.indexOf(serviceAgreementStr), msgNoticeStr.indexOf(serviceAgreementStr) + serviceAgreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyUrl = Tools.getCompleteUrl("privacy");
        TxtClickListener privacyTxtListener = new TxtClickListener(privacyPolicyStr, privacyUrl);
        spannable.setSpan(new Clickable(privacyTxtListener), msgNoticeStr.indexOf(privacyPolicyStr), msgNoticeStr.indexOf(privacyPolicyStr) + privacyPolicyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msgNoticeTv.setText(spannable);
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight hides the
        // pressed colour.
        msgNoticeTv.setMovementMethod(LinkMovementMethod.getInstance());
        msgNoticeTv.setHighlightColor(Color.TRANSPARENT);
    }

    public class TxtClickListener extends NoDoubleClickListener {
        public String title;
        public String webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US)).
                    appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Forwards span taps to the wrapped listener and keeps the text underlined after the default
     * link styling.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }
    }
}
