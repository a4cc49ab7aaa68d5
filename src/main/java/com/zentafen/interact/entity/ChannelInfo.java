/*
 * Holds the data for one call channel and passes it between Android components as a Parcelable
 * that extends BaseInfo. That data is the channel id, caller and answerer tokens and uids,
 * per-side maximum seconds, coin cost, answerer locale, free flag, trial seconds and the
 * answerer's profile. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, after BaseInfo's own data. userAppCode and trialSeconds are not parceled, so after
 * a round trip they come back as null and 0. CREATOR is the hook the framework uses to rebuild
 * instances.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BaseUserInfo;

public class ChannelInfo extends BaseInfo {

    /**
     * 最大通话时间 秒
     */
    private long callerMaxSeconds;

    /**
     * 最大通话时间 秒
     */
    private long answerMaxSeconds;

    /**
     * 呼叫或接受频道Id
     */
    private String channelId;

    /**
     * 主叫方Token
     */
    private String callerToken;

    /**
     * 被叫方Token
     */
    private String answerToken;

    /**
     * 被叫方uid
     */
    private int answerUid;

    /**
     * 主叫方uid
     */
    private int callerUid;

    /**
     * 消费金币数量
     */
    private int consumeCoins;

    /**
     * 被叫方地区
     */
    private String answerLocale;

    /**
     * 被叫方免扣费标识
     */
    private boolean answerFreeFlag;

    /**
     * 用户appCode
     */
    private Integer userAppCode;

    /**
     * 试聊时间  单位：s
     */
    private int trialSeconds;

    /**
     * 被叫用户个人信息
     */
    private BaseUserInfo answerUserInfo;

    /**
     * Must read each field in the same order and with the same type as writeToParcel. Reordering
     * either method shifts every later read and silently corrupts the values.
     */
    public ChannelInfo(Parcel in) {
        super(in);
        callerMaxSeconds = in.readLong();
        answerMaxSeconds = in.readLong();
        channelId = in.readString();
        callerToken = in.readString();
        answerToken = in.readString();
        answerUid = in.readInt();
        callerUid = in.readInt();
        consumeCoins = in.readInt();
        answerLocale = in.readString();
        // The boolean was written as a byte, 1 or 0, so any nonzero byte reads back as true.
        answerFreeFlag = in.readByte() != 0;
        // The BaseUserInfo class loader lets the nested profile be recreated. A null profile
        // written by writeParcelable reads back as null.
        answerUserInfo = in.readParcelable(BaseUserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseInfo's data goes first, matching super(in) at the top of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(callerMaxSeconds);
        dest.writeLong(answerMaxSeconds);
        dest.writeString(channelId);
        dest.writeString(callerToken);
        dest.writeString(answerToken);
        dest.writeInt(answerUid);
        dest.writeInt(callerUid);
        dest.writeInt(consumeCoins);
        dest.writeString(answerLocale);
        dest.writeByte((byte) (answerFreeFlag ? 1 : 0));
        dest.writeParcelable(answerUserInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel instances and
     * arrays.
     */
    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel in) {
            return new ChannelInfo(in);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCallerToken() {
        return callerToken;
    }

    public void setCallerToken(String callerToken) {
        this.callerToken = callerToken;
    }

    public String getAnswerToken() {
        return answerToken;
    }

    public void setAnswerToken(String answerToken) {
        this.answerToken = answerToken;
    }

    public long getCallerMaxSeconds() {
        return callerMaxSeconds;
    }

    public void setCallerMaxSeconds(long callerMaxSeconds) {
        this.callerMaxSeconds = callerMaxSeconds;
    }

    public long getAnswerMaxSeconds() {
        return answerMaxSeconds;
    }

    public void setAnswerMaxSeconds(long answerMaxSeconds) {
        this.answerMaxSeconds = answerMaxSeconds;
    }

    public int getAnswerUid() {
        return answerUid;
    }

    public void setAnswerUid(int answerUid) {
        this.answerUid = answerUid;
    }

    public int getCallerUid() {
        return callerUid;
    }

    public void setCallerUid(int callerUid) {
        this.callerUid = callerUid;
    }

    public int getConsumeCoins() {
        return consumeCoins;
    }

    public void setConsumeCoins(int consumeCoins) {
        this.consumeCoins = consumeCoins;
    }

    public boolean isAnswerFreeFlag() {
        return answerFreeFlag;
    }

    public void setAnswerFreeFlag(boolean answerFreeFlag) {
        this.answerFreeFlag = answerFreeFlag;
    }

    /**
     * A boxed Integer, so it can be null. Because it is never written to the parcel, it is lost
     * when the object crosses a Parcel.
     */
    public Integer getUserAppCode() {
        return userAppCode;
    }

    public void setUserAppCode(Integer userAppCode) {
        this.userAppCode = userAppCode;
    }

    public int getTrialSeconds() {
        return trialSeconds;
    }

    public void setTrialSeconds(int trialSeconds) {
        this.trialSeconds = trialSeconds;
    }

    public BaseUserInfo getAnswerUserInfo() {
        return answerUserInfo;
    }

    public void setAnswerUserInfo(BaseUserInfo answerUserInfo) {
        this.answerUserInfo = answerUserInfo;
    }

    public String getAnswerLocale() {
        return answerLocale;
    }

    public void setAnswerLocale(String answerLocale) {
        this.answerLocale = answerLocale;
    }
}
