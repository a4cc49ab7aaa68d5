/*
 * Holds a coin count and a minutes count and carries them across a Parcel as two ints, coins
 * first. The Parcel constructor must read them in that same order. The one-argument constructor
 * leaves minutes at 0.
 */
package com.zentafen.library.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's coin balance and free call minutes. Kept in the user record and posted when the
 * balance changes.
 */
public class UserCoinsMinutes implements Parcelable {
    private int coins;
    private int minutes;

    /**
     * Both counts start at 0.
     */
    public UserCoinsMinutes() {
    }

    public UserCoinsMinutes(int coins) {
        this.coins = coins;
    }

    /**
     * Reads coins and then minutes, in the same order as writeToParcel. Swapping the two reads
     * would swap the values without any error.
     */
    public UserCoinsMinutes(Parcel in) {
        coins = in.readInt();
        minutes = in.readInt();
    }

    public static final Parcelable.Creator<UserCoinsMinutes> CREATOR = new Parcelable.Creator<UserCoinsMinutes>() {
        @Override
        public UserCoinsMinutes createFromParcel(Parcel in) {
            return new UserCoinsMinutes(in);
        }

        @Override
        public UserCoinsMinutes[] newArray(int size) {
            return new UserCoinsMinutes[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coins);
        dest.writeInt(minutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
