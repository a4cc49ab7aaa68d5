/*
 * Extends BaseUserInfo with a deleted flag and a blocked flag, and carries both through a Parcel
 * after the parent's fields.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectUserInfo extends BaseUserInfo {
    /**
     * 是否删除
     */
    private boolean delFlag;
    /**
     * 是否拉黑
     */
    private boolean blockFlag;

    public ObjectUserInfo() {
    }

    /**
     * Reads the parent's fields first, then blockFlag and then delFlag as one byte each, where any
     * nonzero byte means true. This order must match writeToParcel or the two flags swap.
     */
    public ObjectUserInfo(Parcel in) {
        super(in);
        blockFlag = in.readByte() != 0;
        delFlag = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ObjectUserInfo> CREATOR = new Parcelable.Creator<ObjectUserInfo>() {
        @Override
        public ObjectUserInfo createFromParcel(Parcel in) {
            return new ObjectUserInfo(in);
        }

        @Override
        public ObjectUserInfo[] newArray(int size) {
            return new ObjectUserInfo[size];
        }
    };

    /**
     * Writes the parent's fields first, then each flag as a 1 or 0 byte, blockFlag before delFlag,
     * so the Parcel constructor can read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (blockFlag ? 1 : 0));
        dest.writeByte((byte) (delFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public boolean isBlockFlag() {
        return blockFlag;
    }

    public void setBlockFlag(boolean blockFlag) {
        this.blockFlag = blockFlag;
    }
}
