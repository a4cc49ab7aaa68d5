/*
 * Holds one album photo, with its id, URL, title and three boolean marks, and passes it between
 * Android components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, after the BaseInfo part, so the two must always change together. Each
 * boolean travels as a single byte, where nonzero means true.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumInfo extends BaseInfo {

    private String id;
    private String url;
    private String title;
    private boolean mainFlag;//是否是主头像
    private boolean examFlag;//头像审核通过标记
    private boolean reviewFlag;//Review标记

    /**
     * Reads the BaseInfo part first, then id, url, title and the three flags; reordering either
     * side shifts every later field.
     */
    public AlbumInfo(Parcel in) {
        super(in);
        id = in.readString();
        url = in.readString();
        title = in.readString();
        mainFlag = in.readByte() != 0;
        examFlag = in.readByte() != 0;
        reviewFlag = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild AlbumInfo objects from a parcel and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeByte((byte) (mainFlag ? 1 : 0));
        dest.writeByte((byte) (examFlag ? 1 : 0));
        dest.writeByte((byte) (reviewFlag ? 1 : 0));
    }

    /**
     * Builds an entry from a URL alone; id and title stay null and all three flags stay false.
     */
    public AlbumInfo(String url) {
        this.url = url;
    }

    /**
     * Same as the URL-only constructor but also sets reviewFlag; mainFlag and examFlag stay false.
     */
    public AlbumInfo(String url, boolean reviewFlag) {
        this.url = url;
        this.reviewFlag = reviewFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The type argument is not used; every type returns the plain url.
     */
    public String getCropUrl(int type) {
        return url;
    }

    public boolean isMainFlag() {
        return mainFlag;
    }

    public void setMainFlag(boolean mainFlag) {
        this.mainFlag = mainFlag;
    }

    public boolean isExamFlag() {
        return examFlag;
    }

    public void setExamFlag(boolean examFlag) {
        this.examFlag = examFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isReviewFlag() {
        return reviewFlag;
    }

    public void setReviewFlag(boolean reviewFlag) {
        this.reviewFlag = reviewFlag;
    }
}
