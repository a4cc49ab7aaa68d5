/*
 * Carries app-wide settings: an activity URL, a per-message gold amount, six boolean switches and
 * two nested MsgConfigInfo limit blocks. The object passes between components as a Parcelable.
 * writeToParcel and the parcel constructor must keep one order: the BaseInfo part, msgCostGold,
 * activityUrl, the six flag bytes, then the two nested configs. The nested configs go through
 * writeParcelable and readParcelable, so a null on the writing side arrives as null. The remaining
 * members are plain getters and setters with no checks.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppConfigInfo extends BaseInfo {

    private String activityUrl;
    private boolean vipDialogFlag;
    private boolean contactFlag;
    private boolean coinsPaidChatFlag;
    private int msgCostGold;
    private boolean signSwitchFlag;
    private boolean trialVipFlag;
    private boolean freePaidChatFlag;
    /**
     * 秒回
     **/
    private MsgConfigInfo messageFakeCall;
    /**
     * 礼物邀请
     **/
    private MsgConfigInfo messageGiftInvitation;

    /**
     * The read order mirrors writeToParcel field for field and differs from the declaration order,
     * so follow writeToParcel rather than the declarations when adding a field.
     */
    public AppConfigInfo(Parcel in) {
        super(in);
        msgCostGold = in.readInt();
        activityUrl = in.readString();
        contactFlag = in.readByte() != 0;
        trialVipFlag = in.readByte() != 0;
        vipDialogFlag = in.readByte() != 0;
        signSwitchFlag = in.readByte() != 0;
        freePaidChatFlag = in.readByte() != 0;
        coinsPaidChatFlag = in.readByte() != 0;
        // Passing MsgConfigInfo's class loader lets readParcelable find MsgConfigInfo.CREATOR for
        // each nested object.
        messageFakeCall = in.readParcelable(MsgConfigInfo.class.getClassLoader());
        messageGiftInvitation = in.readParcelable(MsgConfigInfo.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild AppConfigInfo objects from a parcel and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<AppConfigInfo> CREATOR = new Parcelable.Creator<AppConfigInfo>() {
        @Override
        public AppConfigInfo createFromParcel(Parcel in) {
            return new AppConfigInfo(in);
        }

        @Override
        public AppConfigInfo[] newArray(int size) {
            return new AppConfigInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(msgCostGold);
        dest.writeString(activityUrl);
        dest.writeByte((byte) (contactFlag ? 1 : 0));
        dest.writeByte((byte) (trialVipFlag ? 1 : 0));
        dest.writeByte((byte) (vipDialogFlag ? 1 : 0));
        dest.writeByte((byte) (signSwitchFlag ? 1 : 0));
        dest.writeByte((byte) (freePaidChatFlag ? 1 : 0));
        dest.writeByte((byte) (coinsPaidChatFlag ? 1 : 0));
        // The nested configs go last; writeParcelable records each one's class and then calls its
        // own writeToParcel with the same flags.
        dest.writeParcelable(messageFakeCall, flags);
        dest.writeParcelable(messageGiftInvitation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public boolean isVipDialogFlag() {
        return vipDialogFlag;
    }

    public void setVipDialogFlag(boolean vipDialogFlag) {
        this.vipDialogFlag = vipDialogFlag;
    }

    public boolean isContactFlag() {
        return contactFlag;
    }

    public void setContactFlag(boolean contactFlag) {
        this.contactFlag = contactFlag;
    }

    public boolean isCoinsPaidChatFlag() {
        return coinsPaidChatFlag;
    }

    public void setCoinsPaidChatFlag(boolean coinsPaidChatFlag) {
        this.coinsPaidChatFlag = coinsPaidChatFlag;
    }

    public int getMsgCostGold() {
        return msgCostGold;
    }

    public void setMsgCostGold(int msgCostGold) {
        this.msgCostGold = msgCostGold;
    }

    public boolean isSignSwitchFlag() {
        return signSwitchFlag;
    }

    public void setSignSwitchFlag(boolean signSwitchFlag) {
        this.signSwitchFlag = signSwitchFlag;
    }

    public boolean isTrialVipFlag() {
        return trialVipFlag;
    }

    public void setTrialVipFlag(boolean trialVipFlag) {
        this.trialVipFlag = trialVipFlag;
    }

    public boolean isFreePaidChatFlag() {
        return freePaidChatFlag;
    }

    public void setFreePaidChatFlag(boolean freePaidChatFlag) {
        this.freePaidChatFlag = freePaidChatFlag;
    }

    public MsgConfigInfo getMessageFakeCall() {
        return messageFakeCall;
    }

    public void setMessageFakeCall(MsgConfigInfo messageFakeCall) {
        this.messageFakeCall = messageFakeCall;
    }

    public MsgConfigInfo getMessageGiftInvitation() {
        return messageGiftInvitation;
    }

    public void setMessageGiftInvitation(MsgConfigInfo messageGiftInvitation) {
        this.messageGiftInvitation = messageGiftInvitation;
    }
}
