// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.utilities;

import android.content.Context;

/**
 * The kit's layouts, ids and drawables are the app's resources of the same names (the app
 * overrides them), found by name.
 */
public class RongUtils {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
