// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:TxtMsg", flag = 3)
public class TextMessage extends JsonMessageContent {

    private TextMessage(String content) {
        super(content);
    }

    public TextMessage(byte[] data) {
        super(data);
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
