package com.zentafen.library.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Pages turn over about the vertical axis in place; the back half of the turn is hidden.
 */
public class FlipHorizontalTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float rotation = 180f * position;
        // Cancels the pager's slide, so the page turns where it stands.
        page.setTranslationX(-page.getWidth() * position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
        page.setRotationY(rotation);
    }
}
