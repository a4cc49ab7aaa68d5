// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.manager;

/**
 * Told the connected user's count of unread messages whenever it may have changed.
 */
public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
