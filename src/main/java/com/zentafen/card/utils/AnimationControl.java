package com.zentafen.card.utils;

import android.view.animation.Animation;

/**
 * Animation listener with empty bodies, so a card animation overrides only what it needs.
 */
public abstract class AnimationControl implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
