/*
 * A RadioButton subclass that adds no behavior of its own. Each constructor forwards to the
 * matching super constructor, and onDraw only delegates to the standard drawing.
 */
package com.zentafen.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Suppresses the lint warning about extending the platform RadioButton instead of its AppCompat
 * counterpart.
 */
@SuppressLint("AppCompatCustomView")
public class HorizontalRadioButton extends RadioButton {

    public HorizontalRadioButton(Context context) {
        super(context);
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
