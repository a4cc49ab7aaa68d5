// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.message;

import io.rong.imlib.MessageTag;

/**
 * A voice message; content is the recording's address. The stand-in's input bar records none.
 */
@MessageTag(value = "RC:VcMsg", flag = 3)
public class VoiceMessage extends JsonMessageContent {

    public VoiceMessage(byte[] data) {
        super(data);
    }
}
