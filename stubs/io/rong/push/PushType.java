// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.push;

/**
 * The channel a push came through; the stand-in's only channel is FCM.
 */
public enum PushType {
    GOOGLE_FCM
}
