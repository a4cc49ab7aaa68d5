// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Field writers and readers for message parcels; read back in the order written.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static void writeToParcel(Parcel out, Integer value) {
        out.writeInt(value);
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T value) {
        out.writeParcelable(value, 0);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt();
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
        return in.readParcelable(type.getClassLoader());
    }
}
