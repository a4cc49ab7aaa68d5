/*
 * Holds one dictionary option as three strings and carries it across a Parcel. writeToParcel and
 * the Parcel constructor use the same order, id then key then dictionary, or the fields come back
 * swapped. toString returns key, so anything that prints the option shows its label.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a dictionary list: its id, the text shown (key) and an optional second text
 * (dictionary), for example the short form of a label.
 */
public class MutableArray implements Parcelable {
    private String id;
    private String key;
    private String dictionary;

    public MutableArray(String id, String key, String dictionary) {
        this.id = id;
        this.key = key;
        this.dictionary = dictionary;
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them, so a new field must go at the
     * same place in both.
     */
    public MutableArray(Parcel in) {
        id = in.readString();
        key = in.readString();
        dictionary = in.readString();
    }

    public static final Parcelable.Creator<MutableArray> CREATOR = new Parcelable.Creator<MutableArray>() {
        @Override
        public MutableArray createFromParcel(Parcel in) {
            return new MutableArray(in);
        }

        @Override
        public MutableArray[] newArray(int size) {
            return new MutableArray[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(dictionary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getDictionary() {
        return dictionary;
    }

    /**
     * Only key is returned, not the id, and it is null when key is null.
     */
    @Override
    public String toString() {
        return key;
    }
}
