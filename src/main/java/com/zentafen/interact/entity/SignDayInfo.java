package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

/**
 * One day of the daily check-in: its number, the coins it gives and whether it is checked in.
 */
public class SignDayInfo extends BaseInfo {
    private int day;
    private int coins;
    private boolean signFlag;

    /**
     * Fields in the order writeToParcel writes them.
     */
    public SignDayInfo(Parcel in) {
        super(in);
        day = in.readInt();
        coins = in.readInt();
        signFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(day);
        dest.writeInt(coins);
        dest.writeByte((byte) (signFlag ? 1 : 0));
    }

    public static final Parcelable.Creator<SignDayInfo> CREATOR = new Parcelable.Creator<SignDayInfo>() {
        @Override
        public SignDayInfo createFromParcel(Parcel in) {
            return new SignDayInfo(in);
        }

        @Override
        public SignDayInfo[] newArray(int size) {
            return new SignDayInfo[size];
        }
    };

    public int getDay() {
        return day;
    }

    public int getCoins() {
        return coins;
    }

    public boolean isSignFlag() {
        return signFlag;
    }
}
