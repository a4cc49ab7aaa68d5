// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.sight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

/**
 * Records a video with the camera app and sends it to the extension's conversation.
 */
public class SightPlugin implements IPluginModule {
    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return "Video";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        // The stub uses the system camera app through ACTION_VIDEO_CAPTURE, whereas the SDK's
        // plugin records in its own screen with a length limit.
        currentFragment.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), extension.getPluginRequestCode(1, this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Message message = Message.obtain(extension.getTargetId(), extension.getConversationType(), new SightMessage(data.getData()));
            // The stub sends the recording's local address as an ordinary message, with no upload;
            // the SDK sends a sight as a media message and uploads the file.
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    @Override
    public boolean onRequestPermissionResult(Fragment currentFragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }
}
