/*
 * Plays a chat message's short video full screen in a VideoView built in code, and finishes on a
 * tap. onMyCreate creates the VideoView, then initViews and initListener both use it, so it must
 * exist before either runs.
 */
package com.zentafen.library.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import io.rong.message.SightMessage;

/**
 * Plays the short video of a chat message (extra "SightMessage"). A tap closes it.
 */
public class SightPlayerActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setStatusBarStyle(false);
        videoView = new VideoView(this);
        super.setContentView(videoView);
        return true;
    }

    @Override
    protected void initViews() {
        SightMessage sight = getIntent().getParcelableExtra("SightMessage");
        videoView.setVideoURI(sight.getMediaUrl());
        // start is called right after the URI is set, with no prepared listener; VideoView holds
        // the request and begins playback once the video is prepared.
        videoView.start();
    }

    @Override
    protected void initListener() {
        videoView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        finish();
    }
}
