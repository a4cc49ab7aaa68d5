/*
 * Gives Animator.AnimatorListener default start, cancel and repeat callbacks that only write a log
 * line through UIHelper.log, so subclasses implement just onAnimationEnd.
 */
package com.zentafen.main.utils;

import android.animation.Animator;

import com.zentafen.library.utils.UIHelper;

/**
 * 实现监听类
 */
public abstract class AnimatorListener implements Animator.AnimatorListener{

    @Override
    public void onAnimationStart(Animator animator){
        UIHelper.log("动画开始.");
    }
    /**
     * Left abstract, so every concrete listener must supply its own end handling.
     */
    @Override
    public abstract void onAnimationEnd(Animator animation);
    @Override
    public void onAnimationCancel(Animator animator){
        UIHelper.log("动画取消.");
    }
    @Override
    public void onAnimationRepeat(Animator animator){
        UIHelper.log("动画重复.");
    }
}
