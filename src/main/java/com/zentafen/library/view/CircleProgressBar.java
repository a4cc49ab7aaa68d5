/*
 * Draws a ring-shaped progress indicator: a full circle as the track, with an arc starting at the
 * top whose sweep is progress / getMax() of 360°. Colors and stroke widths start from dp defaults
 * that XML attributes can override. onMeasure makes the view square and works out the radius and
 * the arc bounds, which onDraw then uses. When the sweep passes 350°, one full circle is drawn and
 * isConvert flips, so the two colors swap roles for the next lap. startProgressAnimator drives
 * progress from a looping ValueAnimator, which is cancelled on detach and restarted on attach.
 */
package com.zentafen.library.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.zentafen.library.R;

/**
 * 圆形进度条
 * <p>
 * 要实现两种功能：
 * 一种为外部设置的进度（0-100）
 * 另一种是循环动画（0-100、2秒一圈，转完一圈后两种颜色互换）
 */
public class CircleProgressBar extends ProgressBar {


    /**
     * Holds the attribute or default value only until onMeasure replaces it with a radius derived
     * from the measured width.
     */
    private int mRadius;// 圆弧的半径
    private int mReachedColor;// 已经达到部分的颜色
    private int mUnReachedColor;// 未达到部分的颜色

    private int mReachedHeight;// 已经达到部分的进度条的高度
    private int mUnReachedHeight;// 未达到部分进度条的高度

    private Paint mPaint;// 画笔

    /**
     * The ring is inset by half of this value so that the thicker stroke is not clipped at the
     * edges.
     */
    private int mMaxStrokeWidth;// reached、Unreached 的最大值

    /**
     * This is the drawn value. setProgress stores it here rather than in ProgressBar's own
     * progress.
     */
    private int progress;// 进度条中间的进度
    private RectF mArcRectF;// 用于画中间圆弧的mRectF
    /**
     * When false, the track uses the unreached color and the arc the reached color; when true, the
     * two are swapped.
     */
    private boolean isConvert = false;// 用于标识颜色转换，进度满一圈时两种颜色互换
    private ValueAnimator mProgressAnimator;// 循环动画

    /**
     * 360 marks a finished lap, so later redraws with a sweep above 350 do not flip the colors
     * again. A draw with a sweep of 350 or less resets it.
     */
    private int lastSweepAngle;// 用于防止当setProgress进度为100时刷新view多次执行动画的问题

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults must be set before the XML attributes so that attributes override them, and
        // mMaxStrokeWidth must be computed only after both.
        super(context, attrs, defStyleAttr);
        // 初始化 默认的 各个属性的值
        initDefaultAttrs(context);
        // 加载attrs 里各个自定义属性
        initCustomAttrs(context, attrs);

        // 求 reached、Unreached 操作
        mMaxStrokeWidth = Math.max(mReachedHeight, mUnReachedHeight);
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    private void initDefaultAttrs(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);

        mRadius = dp2px(context, 16);
        mReachedHeight = dp2px(context, 2);
        mUnReachedHeight = dp2px(context, 1);

        mReachedColor = Color.parseColor("#70A800");// 浅绿色
        mUnReachedColor = Color.parseColor("#CCCCCC");// 灰色
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        // getIndexCount only covers attributes actually set, so any attribute left out keeps its
        // default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            initAttr(attr, ta);
        }
        ta.recycle();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // 圆形，宽 = 高
        // 宽 = 圆形的直径 + progressBar两端到圆形的距离 + 圆形进度条的宽度

        // 最终的width
        int width = mRadius * 2 + mMaxStrokeWidth + paddingLeft
                + paddingRight;
        // 宽 高经过测量后的 合理的值
        width = Math.min(resolveSize(width, widthMeasureSpec),
                resolveSize(width, heightMeasureSpec));

        // 根据宽度 反过来 求 mRadius 的值
        mRadius = (width - paddingLeft - paddingRight - mMaxStrokeWidth) / 2;

        // 用于画中间圆弧的mRectF
        if (mArcRectF == null) {
            mArcRectF = new RectF();
        }
        // The bounds start at 0,0 because onDraw translates the canvas to the padding plus half
        // the stroke width first.
        mArcRectF.set(0, 0, mRadius * 2, mRadius * 2);

        setMeasuredDimension(width, width);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 中间圆形，两个圆
        onDrawCircle(canvas);
    }

    // 中间圆形 绘制
    private void onDrawCircle(Canvas canvas) {
        canvas.save();
        // 坐标原点移至圆弧外接矩形的左上角
        canvas.translate(getPaddingLeft() + mMaxStrokeWidth / 2,
                getPaddingTop() + mMaxStrokeWidth / 2);

        if (!isConvert) {
            // 未达到
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

            // 已达到
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            // Example: progress 50 with max 100 gives 180°; the cast truncates any fraction.
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            // A sweep above 350° counts as a finished lap. The full arc is drawn once, then the
            // colors swap. When lastSweepAngle is already 360, only the track circle is drawn.
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {// 判断为非最后一次刷新
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint); // 圆弧
                    lastSweepAngle = 360;
                    // 颜色切换
                    isConvert = !isConvert;
                }
            } else {
                // A start angle of 270° is the top of the circle, and the arc runs clockwise from
                // there.
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint); // 圆弧
                lastSweepAngle = sweepAngle;
            }
        } else {
            // 未达到
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

            // 已达到
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            // Same lap logic as the other branch, but with the two colors swapped.
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {// 判断为非最后一次刷新
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint); // 圆弧
                    lastSweepAngle = 360;
                    // 颜色切换
                    isConvert = !isConvert;
                }
            } else {
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint); // 圆弧
                lastSweepAngle = sweepAngle;
            }
        }
        canvas.restore();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets progress be set from a non-UI thread, such as the animator callback.
        postInvalidate();
    }

    /**
     * Puts progress back at 0 and restores the original color roles; the next draw resets
     * lastSweepAngle.
     */
    public void reSet() {
        this.progress = 0;
        this.isConvert = false;
        postInvalidate();
    }

    @SuppressLint("WrongConstant")
    public void startProgressAnimator() {
        // Runs 0 to 100 every 2 s until cancelled, as on detach. A lap completes only when getMax()
        // is small enough for 100 to pass 350°.
        if (mProgressAnimator != null) {
            // Cancelling first means only one animator is ever driving progress.
            mProgressAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        // Stored so that attach and detach can restart or stop it.
        mProgressAnimator = animator;
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // 设置动画过程线性变化
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int oldValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer and is read back through its string form.
                int postValue = Integer.parseInt(animation.getAnimatedValue().toString());
                // Frames that repeat the previous value are skipped to avoid redundant redraws.
                if (postValue != oldValue) {
                    // Values 99 and 100 both become 100.
                    if (postValue > 98) {
                        postValue = 100;
                    }
                    // Stores the snapped value, so a raw 100 that follows a raw 99 is skipped as
                    // unchanged.
                    oldValue = progress = postValue;
                    postInvalidate();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animator that was cancelled on detach; start() begins again from 0.
        if (mProgressAnimator != null && !mProgressAnimator.isStarted()) {
            mProgressAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the update callbacks, and with them redraws, while the view is off screen.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Maps each XML attribute onto its field, falling back to the field's current default value.
     * Dimensions are truncated to whole pixels.
     */
    protected void initAttr(int attr, TypedArray ta) {
        if (attr == R.styleable.CircleProgressBar_circle_pb_radius) {
            mRadius = ta.getDimensionPixelOffset(attr, mRadius);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedColor) {
            mReachedColor = ta.getColor(attr, mReachedColor);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedHeight) {
            mReachedHeight = ta.getDimensionPixelOffset(attr, mReachedHeight);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedColor) {
            mUnReachedColor = ta.getColor(attr, mUnReachedColor);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedHeight) {
            mUnReachedHeight = ta.getDimensionPixelOffset(attr, mUnReachedHeight);
        }
    }

    private int dp2px(Context context, float dipValue) {
        // Scales by the display density, then truncates to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }
}
