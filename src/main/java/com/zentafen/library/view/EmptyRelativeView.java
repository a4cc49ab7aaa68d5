/*
 * Inflates a spinner and a failure text into this layout and switches among three states through
 * setLoadingType. A tap on the failure text is passed to an optional listener, usually so the
 * caller can load again and set Loading. Before the first setLoadingType call, the visibility
 * comes from the inflated layout.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * Cover over a screen while its data loads: a spinner, a tap-to-retry text on failure, and
 * nothing once complete.
 */
public class EmptyRelativeView extends RelativeLayout {
    /**
     * Loading shows the spinner, Failed shows the text, and Complete hides the whole cover.
     */
    public enum RefreshEnum {Loading, Failed, Complete}

    private View loadingView, failedView;
    private FailedListener failedListener;

    public EmptyRelativeView(Context context) {
        this(context, null);
    }

    public EmptyRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so both children below are found inside it.
        LayoutInflater.from(context).inflate(R.layout.empty_relative_view, this, true);
        loadingView = findViewById(R.id.empty_relative_view_loading_pb);
        failedView = findViewById(R.id.empty_relative_view_failed_tv);
        failedView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Does nothing until a listener is set.
                if (failedListener != null) failedListener.failedClick();
            }
        });
    }

    public void setFailedListener(FailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void setLoadingType(RefreshEnum type) {
        // For example, Failed leaves the cover visible, hides the spinner and shows the text.
        setVisibility(type == RefreshEnum.Complete ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(type == RefreshEnum.Loading ? View.VISIBLE : View.GONE);
        failedView.setVisibility(type == RefreshEnum.Failed ? View.VISIBLE : View.GONE);
    }

    public interface FailedListener {
        void failedClick();
    }
}
