// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.utils;

import android.content.Context;

public class RongOperationPermissionUtils {

    /**
     * Media may not be played during a kit call; the stand-in has no kit calls.
     */
    public static boolean isMediaOperationPermit(Context context) {
        return true;
    }
}
