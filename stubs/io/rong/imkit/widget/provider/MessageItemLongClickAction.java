// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.widget.provider;

import android.content.Context;

/**
 * An item of the menu shown on a long-pressed message.
 */
public interface MessageItemLongClickAction {
    String getTitle(Context context);
}
