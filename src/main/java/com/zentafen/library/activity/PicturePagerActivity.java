package com.zentafen.library.activity;

import java.util.Collections;
import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * Full-screen view of the image of a chat message (extra "message").
 */
public class PicturePagerActivity extends NetWorkResourceCheckActivity {

    @Override
    protected List<String> getResourceUris() {
        Message message = getIntent().getParcelableExtra("message");
        ImageMessage image = (ImageMessage) message.getContent();
        return Collections.singletonList(image.getMediaUrl().toString());
    }
}
