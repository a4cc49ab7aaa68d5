// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

/**
 * Push set-up; the stand-in delivers messages in-process and sends no push.
 */
public class RongPushClient {

    public static void setPushConfig(PushConfig config) {
    }
}
