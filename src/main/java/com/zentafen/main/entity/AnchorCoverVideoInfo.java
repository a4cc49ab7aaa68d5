/*
 * Parcelable entity pairing a user ID with a cover video URI. It writes the BaseInfo fields first,
 * then its own two strings.
 */
package com.zentafen.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

/**
 * <p>主播视频主页视频信息实体</p>
 */
public class AnchorCoverVideoInfo extends BaseInfo {
  private String userId;//主播UID
  private String coverVideoUri;//主播封面视频地址


  public AnchorCoverVideoInfo(String userId, String coverVideoUri) {
    this.userId = userId;
    this.coverVideoUri = coverVideoUri;
  }

  /**
   * Reads must follow writeToParcel's order exactly: base fields, then userId, then coverVideoUri.
   */
  public AnchorCoverVideoInfo(Parcel in) {
    super(in);
    userId = in.readString();
    coverVideoUri = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(userId);
    dest.writeString(coverVideoUri);
  }

  /**
   * Required by Parcelable to rebuild instances and arrays from a Parcel.
   */
  public static final Parcelable.Creator<AnchorCoverVideoInfo> CREATOR = new Parcelable.Creator<AnchorCoverVideoInfo>() {
    @Override
    public AnchorCoverVideoInfo createFromParcel(Parcel in) {
      return new AnchorCoverVideoInfo(in);
    }

    @Override
    public AnchorCoverVideoInfo[] newArray(int size) {
      return new AnchorCoverVideoInfo[size];
    }
  };

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getCoverVideoUri() {
    return coverVideoUri;
  }

  public void setCoverVideoUri(String coverVideoUri) {
    this.coverVideoUri = coverVideoUri;
  }

  @Override
  public String toString() {
    return "AnchorCoverVideoInfo{" +
        "userId='" + userId + '\'' +
        ", coverVideoUri='" + coverVideoUri + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
