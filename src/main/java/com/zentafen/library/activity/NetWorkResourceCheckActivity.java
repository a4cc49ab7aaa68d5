/*
 * Shows a full-screen, black, swipeable pager of images that Glide loads from a list of address
 * strings, opens it at a chosen page and finishes on a tap. onMyCreate builds the ViewPager in
 * code and makes it the whole content, so the viewPager field must be set before initViews
 * attaches the adapter. The list comes from getResourceUris, which subclasses can override to
 * supply other sources. Each page is a new ImageView given the inherited clickListener, and
 * onDelayClick finishes the activity.
 */
package com.zentafen.library.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-screen pager over image addresses: extra "resourceUris" (ArrayList of String), opened at
 * extra "position". A tap closes it.
 */
public class NetWorkResourceCheckActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setStatusBarStyle(false);
        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        super.setContentView(viewPager);
        return true;
    }

    @Override
    protected void initViews() {
        // The list is read once and captured by the adapter, so getCount and instantiateItem both
        // index this same list.
        final List<String> uris = getResourceUris();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView, so a page matches only the view that
                // instantiateItem returned for it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setOnClickListener(clickListener);
                // Glide loads the image for this position into the view asynchronously. The view
                // is added to the container and returned so that destroyItem can later remove that
                // same view.
                Glide.with(imageView).load(uris.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Without a "position" extra the pager opens at page 0. ViewPager clamps an index past
        // either end to the first or last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * The addresses to show, read from the intent.
     */
    protected List<String> getResourceUris() {
        return getIntent().getStringArrayListExtra("resourceUris");
    }

    @Override
    protected void onDelayClick(View v) {
        // Any tap on a page closes the viewer.
        finish();
    }
}
