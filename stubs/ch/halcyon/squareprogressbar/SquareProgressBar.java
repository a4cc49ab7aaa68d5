// Stand-in for SquareProgressBar (ch.halcyon.squareprogressbar, not served): a small working view, members the app calls only.
package ch.halcyon.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image inside a square outline that is drawn clockwise from the top centre as far as the
 * progress (0 to 100) says.
 */
public class SquareProgressBar extends RelativeLayout {
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Outline width in dp.
     */
    public void setWidth(int width) {
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setColorRGB(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float inset = paint.getStrokeWidth() / 2, right = getWidth() - inset, bottom = getHeight() - inset;
        Path outline = new Path();
        outline.moveTo(getWidth() / 2f, inset);
        outline.lineTo(right, inset);
        outline.lineTo(right, bottom);
        outline.lineTo(inset, bottom);
        outline.lineTo(inset, inset);
        outline.close();
        PathMeasure measure = new PathMeasure(outline, false);
        Path done = new Path();
        measure.getSegment(0, (float) (measure.getLength() * Math.min(progress, 100) / 100), done, true);
        canvas.drawPath(done, paint);
    }
}
