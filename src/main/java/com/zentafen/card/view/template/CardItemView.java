/*
 * A card container that inflates a given layout as its content and plays the card's animations: a
 * delayed fade-in, a like or nope exit animation loaded from resources, and a directional entry
 * animation that also makes the card visible. The exit and entry methods pass the caller's
 * AnimationControl as the animation listener, so callers act when each animation starts and ends.
 */
package com.zentafen.card.view.template;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zentafen.card.R;
import com.zentafen.card.utils.AnimationControl;
import com.zentafen.library.application.App;

public class CardItemView extends RelativeLayout {
    private ObjectAnimator alphaAnimator;

    public CardItemView(Context context) {
        super(context);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflating with a null parent means the layout root's own layout params are not applied; the
     * inflated view is added as the last child.
     */
    public void bindLayoutResId(int layoutResId) {
        LayoutInflater inflater = LayoutInflater.from(App.mContext);
        View view = inflater.inflate(layoutResId, null);
        super.addView(view);
    }

    public void setVisibilityWithAnimation() {
        // Starts from fully transparent so the fade is seen even if the card was already showing;
        // a running fade is cancelled first so two animators do not drive alpha at once.
        super.setAlpha(0.0f);
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        // Time to full opacity is the 120 ms delay plus 880 ms, so 1000 ms.
        alphaAnimator.setDuration(880);
        alphaAnimator.setStartDelay(120);
        alphaAnimator.start();
    }

    public void setOutAnimationNope(AnimationControl animationControl) {
        Animation out = AnimationUtils.loadAnimation(App.mContext, R.anim.anim_set_nope);
        out.setInterpolator(new AccelerateDecelerateInterpolator());
        out.setAnimationListener(animationControl);
        super.startAnimation(out);
    }

    public void setOutAnimationLike(AnimationControl animationControl) {
        Animation out = AnimationUtils.loadAnimation(App.mContext, R.anim.anim_set_like);
        out.setInterpolator(new AccelerateDecelerateInterpolator());
        out.setAnimationListener(animationControl);
        super.startAnimation(out);
    }

    public void setInAnimation(int direction, AnimationControl animationControl) {
        // Direction 1 picks the left-in animation; any other value, such as the 2 that nope
        // passes, picks right-in.
        int animationId = direction == 1 ? R.anim.anim_set_left_in : R.anim.anim_set_right_in;
        Animation in = AnimationUtils.loadAnimation(App.mContext, animationId);
        in.setInterpolator(new AccelerateDecelerateInterpolator());
        in.setAnimationListener(animationControl);
        super.startAnimation(in);
        super.setVisibility(View.VISIBLE);
    }
}
