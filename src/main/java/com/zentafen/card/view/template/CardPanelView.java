/*
 * Shows one card at a time from an adapter inside a FrameLayout and reuses a single CardItemView
 * for every item. showIndex is the shared position of the current item: an adapter data change
 * resets it to 0 and binds that item. like and nope play an exit animation, and when it ends they
 * report the current item, bind the next item into the same view and advance showIndex. They then
 * either play an entry animation or report that the cards have run out. The animation-end handlers
 * read the adapter, so setAdapter must come first; each listener call is null-checked, so the
 * listener is optional.
 */
package com.zentafen.card.view.template;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zentafen.card.R;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.utils.AnimationControl;
import com.zentafen.library.application.App;

public class CardPanelView extends FrameLayout {
    /**
     * Adapter position of the card on screen; it reaches getCount() once the last card leaves, and
     * getObject then returns null.
     */
    private int showIndex = 0;
    /**
     * With a count of 1, i % VIEW_COUNT is always 0, so every position binds into the single
     * child.
     */
    private static final int VIEW_COUNT = 1;
    private View[] cardItemViews = new View[VIEW_COUNT];

    /**
     * Default card background, replaced by the cardBgResourceId attribute when the view is
     * inflated from XML.
     */
    private int cardBgResourceId = R.drawable.white_bg_style;
    private ViewGroup viewGroup;
    private CardAdapter cardAdapter;
    private CardSwitchListener cardSwitchListener;

    public CardPanelView(Context context) {
        super(context);
        init(context, null);
    }

    public CardPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CardPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    /**
     * Reads the optional background attribute, then builds each card view hidden and stretched to
     * fill the panel; the views are created with the application context rather than the one
     * passed in.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppCustomizeAttrs);
            int resourceId = ta.getResourceId(R.styleable.AppCustomizeAttrs_cardBgResourceId, cardBgResourceId);
            cardBgResourceId = resourceId;
            ta.recycle();
        }

        for (int i = 0; i < VIEW_COUNT; i++) {
            CardItemView v = new CardItemView(App.mContext);
            v.bindLayoutResId(R.layout.match_card_item);
            v.setBackgroundResource(cardBgResourceId);
            v.setVisibility(View.GONE);
            cardItemViews[i] = v;
            super.addView(v);
            // Reassigned for each card view, so the field keeps the content layout of the last one
            // built.
            viewGroup = v.findViewById(R.id.match_card_item_content_layout);

            // Read after addView because FrameLayout creates default layout params for a child
            // that has none when it is added; before that the fresh view has none.
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            v.setLayoutParams(layoutParams);
        }
        super.requestLayout();
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setAdapter(final CardAdapter cardAdapter) {
        this.cardAdapter = cardAdapter;
        // Binding happens only inside this observer, so nothing is shown until the adapter reports
        // a change.
        this.cardAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Any change restarts from the first item instead of keeping the current position;
                // an empty adapter removes all children, and doBindAdapter re-adds the card views
                // on the next non-empty change.
                if (cardAdapter.getCount() > 0) {
                    showIndex = 0;
                    doBindAdapter();
                    return;
                }
                removeAllViews();
            }
        });
    }

    private void doBindAdapter() {
        // Restores the card views after removeAllViews; when they are still attached the count
        // check skips adding them again.
        if (super.getChildCount() < cardItemViews.length) {
            for (View view : cardItemViews) {
                super.addView(view);
            }
        }
        if (cardAdapter != null) {
            // Binds positions showIndex up to showIndex + VIEW_COUNT - 1, here just position 0
            // into child 0, and hides each view; only child 0 is then shown.
            for (int i = showIndex; i < (showIndex + VIEW_COUNT); i++) {
                CardItemView cardItemView = (CardItemView) super.getChildAt(i % VIEW_COUNT);
                cardAdapter.bindView(cardItemView, i);
                cardItemView.setVisibility(View.GONE);
            }
            CardItemView view = (CardItemView) super.getChildAt(0);
            if (view != null) {
                // Clears a leftover like or nope animation so the new card is not drawn mid-exit.
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
                if (cardSwitchListener != null) {
                    cardSwitchListener.showUserCard(getObject());
                }
            }
        }
    }

    /**
     * Plays the nope exit animation on the current card; every state change waits for the
     * animation end handler.
     */
    public void nope() {
        CardItemView nowItemView = (CardItemView) super.getChildAt(0);
        if (nowItemView != null) {
            nowItemView.setOutAnimationNope(new AnimationControl() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (cardSwitchListener != null) {
                        // Reported before showIndex advances, so getObject still returns the item
                        // being dismissed.
                        cardSwitchListener.nopeOperate(getObject());
                    }
                    nowItemView.setVisibility(View.GONE);

                    // Binds the next item into the same view while it is hidden; after the last
                    // item there is nothing to bind and the view keeps its old content.
                    int nextIndex = showIndex + 1;
                    if (nextIndex < cardAdapter.getCount()) {
                        cardAdapter.bindView(nowItemView, nextIndex);
                    }

                    // Example with 3 items at showIndex 2: nothing is bound, showIndex becomes 3,
                    // and showFinish is called instead of an entry animation.
                    showIndex++;
                    if (showIndex < cardAdapter.getCount()) {
                        CardItemView nextItemView = (CardItemView) getChildAt(0);
                        if (nextItemView != null) {
                            InAnimationControl inAnimationControl = new InAnimationControl();
                            // Direction 2 selects the right-in entry animation, which also makes
                            // the view visible; its listener reports entryIsComplete when it ends.
                            nextItemView.setInAnimation(2, inAnimationControl);
                            if (cardSwitchListener != null) {
                                cardSwitchListener.showUserCard(getObject());
                            }
                        }
                    } else {
                        if (cardSwitchListener != null) {
                            cardSwitchListener.showFinish();
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    ImageView imageView = nowItemView.findViewById(R.id.match_card_item_nope_iv);
                    final ScrollView scrollView = nowItemView.findViewById(R.id.match_card_item_scroll_view);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Works like nope with the like exit animation, the like badge, likeOperate and entry
     * direction 1; unlike nope, it returns early when there is no card view.
     */
    public void like() {
        final CardItemView nowItemView = (CardItemView) super.getChildAt(0);
        if (nowItemView == null) {
            return;
        }
        nowItemView.setOutAnimationLike(new AnimationControl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (cardSwitchListener != null) {
                    cardSwitchListener.likeOperate(getObject());
                }
                nowItemView.setVisibility(View.GONE);

                int nextIndex = showIndex + 1;
                if (nextIndex < cardAdapter.getCount()) {
                    cardAdapter.bindView(nowItemView, nextIndex);
                }

                showIndex++;
                if (showIndex < cardAdapter.getCount()) {
                    CardItemView nextItemView = (CardItemView) getChildAt(0);
                    if (nextItemView != null) {
                        InAnimationControl inAnimationControl = new InAnimationControl();
                        nextItemView.setInAnimation(1, inAnimationControl);
                        if (cardSwitchListener != null) {
                            cardSwitchListener.showUserCard(getObject());
                        }
                    }
                } else {
                    if (cardSwitchListener != null) {
                        cardSwitchListener.showFinish();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                ImageView imageView = nowItemView.findViewById(R.id.match_card_item_like_iv);
                final ScrollView scrollView = nowItemView.findViewById(R.id.match_card_item_scroll_view);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns null once showIndex has passed the last item, as after the final like or nope.
     */
    public Object getObject() {
        if (showIndex < cardAdapter.getCount()) {
            return cardAdapter.getItem(showIndex);
        }
        return null;
    }

    /**
     * Entry listener shared by like and nope; it only reports entryIsComplete once the next card's
     * entry animation ends.
     */
    public class InAnimationControl extends AnimationControl {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (cardSwitchListener != null) {
                cardSwitchListener.entryIsComplete();
            }
        }
    }

    /**
     * Panel callbacks: showUserCard for each newly shown item, likeOperate and nopeOperate for the
     * dismissed item, entryIsComplete after an entry animation, and showFinish when no items
     * remain.
     */
    public interface CardSwitchListener {

        void entryIsComplete();

        void showUserCard(Object obj);

        void likeOperate(Object obj);

        void nopeOperate(Object obj);

        void showFinish();
    }
}
