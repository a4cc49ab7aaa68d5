// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.picture;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;

/**
 * Opens the system picker for images (or images and videos) with a result for the fragment. The
 * system picker takes none of the layout options, so those are accepted and left unused.
 */
public class PictureSelector {
    private final Fragment fragment;
    private int mimeType;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public PictureSelector loadImageEngine(GlideKitImageEngine engine) {
        return this;
    }

    public PictureSelector setRequestedOrientation(int orientation) {
        return this;
    }

    public PictureSelector videoDurationLimit(int seconds) {
        return this;
    }

    public PictureSelector maxSelectNum(int count) {
        return this;
    }

    public PictureSelector imageSpanCount(int count) {
        return this;
    }

    public PictureSelector isGif(boolean gif) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
        fragment.startActivityForResult(intent, requestCode);
    }
}
