// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * A button of the input extension's plugin board.
 */
public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Result of RongExtension.requestPermissionForPluginResult; true when handled.
     */
    boolean onRequestPermissionResult(Fragment currentFragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults);
}
