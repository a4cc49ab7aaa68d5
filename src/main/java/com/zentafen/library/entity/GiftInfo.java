/*
 * Describes a gift, with a code, a count, a coin number, icon and SVGA URLs, a name, two flags and
 * the sending user, and passes it between components as a Parcelable. The parcel constructor and
 * writeToParcel share one order after the BaseInfo part: num, coinsNum, code, the three strings,
 * then the two flag bytes. sendUser is not in that order, so it does not survive a trip through a
 * parcel.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftInfo extends BaseInfo {

    private int code;
    private int num;
    private String iconUrl;
    private String svgaUrl;
    private String giftName;
    private int coinsNum;
    private boolean hotFlag;
    private boolean vipExclusiveFlag;
    /**
     * Never written to or read from a parcel, so a GiftInfo rebuilt from one has sendUser null
     * until setSendUser is called.
     */
    private BaseUserInfo sendUser;

    /**
     * Sets only the name and the two URLs; code, num and coinsNum stay 0, and both flags stay
     * false.
     */
    public GiftInfo(String giftName, String iconUrl, String svgaUrl) {
        this.iconUrl = iconUrl;
        this.svgaUrl = svgaUrl;
        this.giftName = giftName;
    }

    /**
     * Reads in the same order writeToParcel writes, and that order differs from the field
     * declarations, so num comes first and code third.
     */
    public GiftInfo(Parcel in) {
        super(in);
        num = in.readInt();
        coinsNum = in.readInt();
        code = in.readInt();
        iconUrl = in.readString();
        svgaUrl = in.readString();
        giftName = in.readString();
        hotFlag = in.readByte() != 0;
        vipExclusiveFlag = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild GiftInfo objects from a parcel and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel in) {
            return new GiftInfo(in);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(num);
        dest.writeInt(coinsNum);
        dest.writeInt(code);
        dest.writeString(iconUrl);
        dest.writeString(svgaUrl);
        dest.writeString(giftName);
        dest.writeByte((byte) (hotFlag ? 1 : 0));
        dest.writeByte((byte) (vipExclusiveFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSvgaUrl() {
        return svgaUrl;
    }

    public void setSvgaUrl(String svgaUrl) {
        this.svgaUrl = svgaUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getCoinsNum() {
        return coinsNum;
    }

    public void setCoinsNum(int coinsNum) {
        this.coinsNum = coinsNum;
    }

    public BaseUserInfo getSendUser() {
        return sendUser;
    }

    public void setSendUser(BaseUserInfo sendUser) {
        this.sendUser = sendUser;
    }

    public boolean isVipExclusiveFlag() {
        return vipExclusiveFlag;
    }

    public void setVipExclusiveFlag(boolean vipExclusiveFlag) {
        this.vipExclusiveFlag = vipExclusiveFlag;
    }

    /**
     * The type argument is not used; this returns the same iconUrl as the no-argument getIconUrl.
     */
    public String getIconUrl(int type) {
        return iconUrl;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isHotFlag() {
        return hotFlag;
    }

    public void setHotFlag(boolean hotFlag) {
        this.hotFlag = hotFlag;
    }
}
