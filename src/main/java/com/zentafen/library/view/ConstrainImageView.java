/*
 * Square image view whose height follows its width and ignores the height the parent allows.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 高度与宽度相同的 ImageView
 */
public class ConstrainImageView extends AppCompatImageView {

    public ConstrainImageView(Context context) {
        super(context);
    }

    public ConstrainImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width is measured as usual and used for the height too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands in for the height spec too, so the superclass measures against the
        // width limit in both directions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // Forces a square even if the superclass measured another height; a width spec of exactly
        // 300 px gives 300 by 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
