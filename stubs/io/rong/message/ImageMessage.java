// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

/**
 * An image message; content is the image's address.
 */
@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends JsonMessageContent {

    public ImageMessage(Uri mediaUrl) {
        super(mediaUrl.toString());
    }

    public ImageMessage(byte[] data) {
        super(data);
    }

    public Uri getMediaUrl() {
        return Uri.parse(content);
    }
}
