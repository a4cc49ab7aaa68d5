/*
 * Describes one profile item to edit and passes it between screens as a Parcelable. The four
 * fields are written and read in the same fixed order, and the boolean is stored as one byte. The
 * three-argument constructor leaves value null, for an item with nothing stored yet.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One editable profile item: its title string, the dictionary it uses (a PMDataID id), the
 * stored value and whether several options may be chosen.
 */
public class UserProperty implements Parcelable {
    private int titleResId;
    private int dataID;
    private String value;
    private boolean multiple;

    public UserProperty(int titleResId, int dataID, String value, boolean multiple) {
        this.titleResId = titleResId;
        this.dataID = dataID;
        this.value = value;
        this.multiple = multiple;
    }

    public UserProperty(int titleResId, int dataID, boolean multiple) {
        this(titleResId, dataID, null, multiple);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: title, dataID, value, then
     * the multiple flag. A new field must go at the same position in both methods.
     */
    public UserProperty(Parcel in) {
        titleResId = in.readInt();
        dataID = in.readInt();
        value = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        multiple = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserProperty> CREATOR = new Parcelable.Creator<UserProperty>() {
        @Override
        public UserProperty createFromParcel(Parcel in) {
            return new UserProperty(in);
        }

        @Override
        public UserProperty[] newArray(int size) {
            return new UserProperty[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResId);
        dest.writeInt(dataID);
        dest.writeString(value);
        dest.writeByte((byte) (multiple ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDataID() {
        return dataID;
    }

    public String getValue() {
        return value;
    }

    public boolean isMultiple() {
        return multiple;
    }
}
