/*
 * Counts down a duration on a Handler tied to the looper of the thread that builds the timer. It
 * calls onTick about once per interval with the remaining and total milliseconds, and onFinish
 * once elapsed time reaches the total. start() records an elapsed-realtime base and posts the
 * first message; each handled message measures against that base and posts the next unless
 * cancel() set the flag. refreshStart() cancels, rebases the total so a new remaining time
 * applies, and restarts the same message loop.
 */
package com.zentafen.interact.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {

    /*递减时间*/
    private long mMillisInFuture;
    /*在时间间隔中倒计数*/
    private long mCountdownInterval;
    /*完成剩余毫秒数*/
    private long millisUntilFinished;
    /*停止时间戳*/
    private long mStopTimeInFuture;
    /*真实的时间戳*/
    private long realtime;
    // 什么时候停止计时器
    private boolean mCancelled = false;

    /**
     * Only onTick writes this, so it stays 0 until the first tick.
     */
    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    /**
     * 计数间隔
     */
    public final void setCountdownInterval(long millisInterval){
        this.mCountdownInterval = millisInterval;
    }
    /**
     * 递减时间
     */
    public final void setMillisInFuture(long millisInFuture){
        this.mMillisInFuture = millisInFuture;
    }

    public long getMillisInFuture() {
        return mMillisInFuture;
    }

    // 倒计时
    /**
     * @param millisInFuture
     *            总时长
     * @param countDownInterval
     *            时间间隔
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture = millisInFuture;// 递减时间
        this.mCountdownInterval = countDownInterval;// 计数间隔
    }

    /**
     * 取消倒计时
     */
    public final void cancel() {
        // Removing queued messages stops the loop; the flag also stops a message being handled
        // right now from posting another.
        mHandler.removeMessages(MSG);
        mCancelled = true;
    }

    private static final int MSG = 1;

    /**
     * 开启倒计时
     *
     * 开始时调用。当它被取消时应该被停止。重新启动定时器的通常方法是调用cancel()
     * 然后再次调用start()。返回的实例CountDownTimer只为合法使用实例、方便链调用
     */
    public final synchronized CountDownTimer start() {
        // 如果时间小于等于0，直接调用完成方法 onFinish()
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // elapsedRealtime is immune to wall-clock changes, and handleMessage measures every tick
        // against this base.
        realtime = SystemClock.elapsedRealtime() ;
        mStopTimeInFuture = realtime + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        // handleMessage locks this same instance, so the posted message cannot run before this
        // method returns, and clearing the flag after posting is enough.
        mCancelled = false;
        return this;
    }

    /**
     * 实现刷新时间 传入新的剩余毫秒数
     */
    public final synchronized CountDownTimer refreshStart(long millis) {
        // 如果时间小于等于0，直接调用完成方法 onFinish()
        if (millis <= 0) {
            this.cancel();
            onFinish();
            return this;
        }
        this.cancel();
        // Elapsed time as of the last tick. For example, a total of 60000 with 20000 left gives
        // 40000; refreshStart(30000) then sets the total to 70000. The next tick reports about
        // 30000 left, because elapsed time is still measured from the unchanged start base.
        consumeTime = mMillisInFuture - millisUntilFinished;
        // Old stop time minus old total equals the start base, so the new stop time stays base
        // plus the new total.
        long incrementDiffer = mStopTimeInFuture - mMillisInFuture;
        mMillisInFuture = millis+consumeTime ;
        mStopTimeInFuture = mMillisInFuture + incrementDiffer;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        mCancelled = false;
        return this;
    }

    /**
     * Elapsed milliseconds captured by the latest refreshStart.
     */
    private long consumeTime = 0 ;

    // 什么时候完成倒计时方法
    public abstract void onFinish();

    // 每个计数间隔回调一次
    public void onTick(long millisUntilFinished,long mMillisInFuture) {
        // Keeps the latest remaining and total values for refreshStart; a subclass that overrides
        // onTick must call super to keep them current.
        this.millisUntilFinished = millisUntilFinished ;
        this.mMillisInFuture = mMillisInFuture ;

    }

    /*处理*/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // Elapsed since start(), not since the previous tick.
                long time = SystemClock.elapsedRealtime() - realtime;

                // 已达到总时长，直接调用完成方法 onFinish()
                if (time>=mMillisInFuture) {
                    onFinish();
                } else {
                    // 这里执行UI变化的方法 onTick(millisLeft)
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(mMillisInFuture-time, mMillisInFuture);
                    // 判断是否停留两次调用之间的时间间隔太长 注意时间间隔负数的情况
                    long delay = lastTickStart + mCountdownInterval
                            - SystemClock.elapsedRealtime();
                    while (delay < 0)
                        delay += mCountdownInterval;
                    // A cancel() made inside onTick sets the flag before this check, so no further
                    // message is posted.
                    if (!mCancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }

        }
    };
}
