package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Root of the parcelled models. It has no fields, so subclasses write theirs right after
 * super.writeToParcel.
 */
public class BaseInfo implements Parcelable, Cloneable {

    public BaseInfo() {
    }

    public BaseInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A shallow copy of the same class: nested objects and lists are shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
