/*
 * Holds three integer limits for one message feature and is parcelled inside AppConfigInfo, which
 * nests two of these objects. The parcel constructor and writeToParcel both use the order
 * limitPeriodMin, limitMessageNum, limitMessageMin after the BaseInfo part. That order differs
 * from the field declarations, so a change on one side must be made on the other.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgConfigInfo extends BaseInfo {


    /**
     * 限制次数
     **/
    private int limitMessageNum;
    /**
     * 限制时间
     **/
    private int limitMessageMin;
    /**
     * 多少分钟内同一个用户只能触发一次
     **/
    private int limitPeriodMin;

    /**
     * Reads in the writeToParcel order rather than the declaration order, so limitPeriodMin comes
     * first.
     */
    public MsgConfigInfo(Parcel in) {
        super(in);
        limitPeriodMin = in.readInt();
        limitMessageNum = in.readInt();
        limitMessageMin = in.readInt();
    }

    /**
     * Used by readParcelable in AppConfigInfo to rebuild each nested MsgConfigInfo, as well as to
     * size arrays of them.
     */
    public static final Parcelable.Creator<MsgConfigInfo> CREATOR = new Parcelable.Creator<MsgConfigInfo>() {
        @Override
        public MsgConfigInfo createFromParcel(Parcel in) {
            return new MsgConfigInfo(in);
        }

        @Override
        public MsgConfigInfo[] newArray(int size) {
            return new MsgConfigInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(limitPeriodMin);
        dest.writeInt(limitMessageNum);
        dest.writeInt(limitMessageMin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLimitMessageMin() {
        return limitMessageMin;
    }

    public void setLimitMessageMin(int limitMessageMin) {
        this.limitMessageMin = limitMessageMin;
    }

    public int getLimitMessageNum() {
        return limitMessageNum;
    }

    public void setLimitMessageNum(int limitMessageNum) {
        this.limitMessageNum = limitMessageNum;
    }

    public int getLimitPeriodMin() {
        return limitPeriodMin;
    }

    public void setLimitPeriodMin(int limitPeriodMin) {
        this.limitPeriodMin = limitPeriodMin;
    }
}
