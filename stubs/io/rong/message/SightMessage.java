// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A short video; content is the video's address.
 */
@MessageTag(value = "RC:SightMsg", flag = 3)
public class SightMessage extends JsonMessageContent {

    public SightMessage(Uri mediaUrl) {
        super(mediaUrl.toString());
    }

    public SightMessage(byte[] data) {
        super(data);
    }

    public Uri getMediaUrl() {
        return Uri.parse(content);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel in) {
            return new SightMessage(in.createByteArray());
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
