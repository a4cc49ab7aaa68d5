/*
 * A TextView that shows a translation under the original text, divided by a drawn horizontal line.
 * setTranslationText sets the text to original, newline, a marker string, newline, translation,
 * and makes the newline and marker transparent. onDraw then finds the layout line holding the
 * marker and draws a line across its vertical middle. getOriginText recovers the original by
 * cutting at the first newline-marker-newline, so both setters rebuild from the original, and
 * resetTranslationText removes the translation block. The divider colour comes from the
 * translation_dividing_line_color attribute, falling back to a resource colour.
 */
package com.zentafen.library.rong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.StringUtils;

/**
 * 翻译显示文本框
 */
@SuppressLint("AppCompatCustomView")
public class TranslationTextView extends TextView {

    private Rect mRect;
    private Paint mPaint;
    private String translationTxt;
    /**
     * Marks the divider line; if the original text itself contains it between two newlines,
     * getOriginText cuts there.
     */
    final String separateTxt = "-a-b-c-d-e-f-g-h-";

    public TranslationTextView(Context context) {
        super(context);
        initialize(context,null);
    }

    public TranslationTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public TranslationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    public TranslationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context,attrs);
    }

    private void initialize(Context context, AttributeSet attrs){
        mRect = new Rect();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(2);
        // Resource default, replaced by the XML attribute when one is set.
        int lineColor = ContextCompat.getColor(App.mContext, R.color.color777888);
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TranslationText);
            lineColor = typedArray.getColor(R.styleable.TranslationText_translation_dividing_line_color, lineColor);
            typedArray.recycle();
        }
        mPaint.setColor(lineColor);
    }

    /**
     * 清除译文内容
     */
    public void resetTranslationText() {
        translationTxt = null;
        String originText = getOriginText();
        // setText runs only when a translation block was present, since only then do the lengths
        // differ.
        if (originText.length() != super.getText().length()) {
            super.setText(originText);
        }
        postInvalidate();
    }

    private String getOriginText() {
        String text = super.getText().toString();
        // Searching with the newlines on both sides matches only the block inserted by
        // setTranslationText.
        int index = text.indexOf("\n" + separateTxt + "\n");
        return index >= 0 ? text.substring(0, index) : text;
    }

    /**
     * 设置译文内容
     * @param translationTxt 译文内容
     */
    public void setTranslationText(String translationTxt){
        this.translationTxt = translationTxt;

        String originText = getOriginText();
        String resultTxt = originText + "\n" + separateTxt + "\n" + translationTxt;
        SpannableString spannableString = new SpannableString(resultTxt);
        // Hides the first newline and the marker. E.g. origin "Hi" (length 2) and marker length 17
        // give span 2 to 20, covering the newline at index 2 and the marker at 3 to 19.
        spannableString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), originText.length(), originText.length() + separateTxt.length() +1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(spannableString);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no translation the divider is skipped and the view draws as a plain TextView.
        if (!StringUtils.isEmpty(translationTxt)){

            int lineCount = super.getLineCount();
            String originText = super.getText().toString();
            for (int i = 0;i < lineCount;i++){
                int lineEndOffset = super.getLayout().getLineEnd(i);
                int lineStartOffset = super.getLayout().getLineStart(i);
                // Dropping each line's last character removes the marker line's trailing newline.
                // If the marker wraps across lines, no line matches and no divider is drawn.
                String lineStr = originText.substring(lineStartOffset,lineEndOffset - 1);
                if (separateTxt.equals(lineStr)){

                    super.getLineBounds(i, mRect);

                    int top = mRect.top;
                    int bottom = mRect.bottom;

                    int lineHeight = bottom - top;
                    // E.g. top 40 and bottom 80 give lineHeight 40 and y 60, the line's middle.
                    int y = top + lineHeight / 2;

                    int left = mRect.left;
                    // The line runs from the text line's left bound to the view width minus end
                    // padding.
                    int right = super.getWidth() - super.getPaddingEnd();

                    canvas.drawLine(left, y, right, y, mPaint);
                    // Only the first marker line gets a divider.
                    break;
                }
            }
        }
        // Text is drawn after the divider, so it lies on top of the line.
        super.onDraw(canvas);
    }
}
