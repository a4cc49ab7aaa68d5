/*
 * Image plugin for the chat input panel that gates gallery access on VIP status. onClick either
 * sends non-VIP users to UIHelper.startPlayActivity, or records the conversation, obtains a
 * request code and checks storage permissions. Once permission is granted, either at once or
 * through onRequestPermissionResult, openPictureSelector opens the gallery for one item and
 * returns the result under that request code.
 */
package com.zentafen.library.rong;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentafen.library.R;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AppImagePlugin extends ImagePlugin {
    /**
     * Holds -1 until onClick stores the code from the extension. openPictureSelector passes it to
     * forResult, so it must be set before the selector opens.
     */
    private int mRequestCode = -1;
    Conversation.ConversationType conversationType;
    String targetId;
    /**
     * Held weakly so this plugin does not on its own keep the extension reachable.
     */
    WeakReference<RongExtension> mExtension;
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image_selector);
    }

    @Override
    public String obtainTitle(Context context) {

        return UIHelper.getString(R.string.rc_plugin_image);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Non-VIP users never reach the gallery; the conversation's target id is the only
        // parameter passed along.
        if (!AppUserManager.Instance().isVipFlag()) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("targetId", extension.getTargetId());
            UIHelper.startPlayActivity("Message_photo_upgrade_success",0,paramsMap);
        } else {
            conversationType = extension.getConversationType();
            targetId = extension.getTargetId();
            // Set before the permission check, so both the immediate path and the
            // permission-result path open the selector with this code.
            mRequestCode = extension.getPluginRequestCode(188, this);
            mExtension = new WeakReference<RongExtension>(extension);
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
                openPictureSelector(currentFragment);
            } else {
                // Missing permissions are requested through the extension, whose callback arrives
                // in onRequestPermissionResult below.
                extension.requestPermissionForPluginResult(permissions, 255, this);
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onRequestPermissionResult(final Fragment currentFragment, final RongExtension extension, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the same permissions again against the activity instead of reading grantResults.
        // If the activity is gone no alert is shown, and true is returned either way.
        if (PermissionCheckUtil.checkPermissions(currentFragment.getActivity(), permissions)) {
            openPictureSelector(currentFragment);
        } else if (currentFragment.getActivity() != null) {
            extension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(currentFragment.getActivity(), permissions, grantResults));
        }

        return true;
    }

    private void openPictureSelector(Fragment currentFragment) {
        if (currentFragment != null && currentFragment.getContext() != null) {
            // A boolean resource decides whether videos are listed alongside images.
            boolean containVideo = currentFragment.getContext().getResources().getBoolean(R.bool.rc_media_selector_contain_video);

            PictureSelector.create(currentFragment)
                    .openGallery(containVideo ? PictureMimeType.ofAll() :  PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .videoDurationLimit(RongIMClient.getInstance().getVideoLimitTime())
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(true)
                    .forResult(mRequestCode);
        }

    }
}
