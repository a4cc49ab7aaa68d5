/*
 * Parcelable so a room can travel in a Bundle, as RoomJoinDialog reads it from its "roomInfo"
 * argument.
 */
package com.zentafen.room.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video room of the room list; coins is the price of entering it for users without VIP.
 */
public class RoomInfo implements Parcelable {

    private String id;
    private String name;
    private int coins;

    /**
     * Reads in the same order writeToParcel writes: id, name, coins. Changing one order without
     * the other swaps the values, or misreads the int as a string.
     */
    protected RoomInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        coins = in.readInt();
    }

    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel in) {
            return new RoomInfo(in);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(coins);
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoins() {
        return coins;
    }
}
