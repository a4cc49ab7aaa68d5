/*
 * A LinearLayout whose height always equals its width: it measures its width from the parent's
 * spec, then has LinearLayout measure the children again with an exact square spec in both
 * directions.
 */
package com.zentafen.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 高度与宽度相同的 LinearLayout
 */
@SuppressLint("AppCompatCustomView")
public class ConstrainLinearLayout extends LinearLayout {

    public ConstrainLinearLayout(Context context) {
        super(context);
    }

    public ConstrainLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 当忽略padding时，square.onMeasure方法就会继承父级控件的measureSpec测量策略。
     * 测量策略由2部分构成， mode 和 size。
     * 1.当mode为AT_MOST时，size表示square不能超过的最大值。
     * 2.当mode为EXACTLY时，size表示square的具体值。也就是，xml中配置的精确数值或match_parent。
     * 3.当mode为UNSPECIFIED时，size无意义。
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is kept for EXACTLY and AT_MOST; UNSPECIFIED gives 0, which collapses the
        // layout to 0 × 0.
        super.setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        //高度和宽度一样
        widthMeasureSpec = heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // LinearLayout lays out its children inside the square and records the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
