/*
 * Parcelable holder for a user's id and four introduction texts. The parcel constructor is the
 * only constructor declared. Each text getter returns a trimmed copy when StringUtils.isEmpty
 * reports the value non-empty, and otherwise returns the stored value untouched. Setters store raw
 * input, so a stored value and the value a getter returns can differ.
 */
package com.ixvarex.meetup.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.utils.StringUtils;

public class ExtraIntroduceInfo extends BaseInfo {
    private String userId;
    private String headLine;
    private String aboutMe;
    private String aboutMyMatch;
    private String myFirstDateIdea;

    /**
     * Reads userId and then the four texts after BaseInfo's data. The order must match
     * writeToParcel exactly.
     */
    public ExtraIntroduceInfo(Parcel in) {
        super(in);
        userId = in.readString();
        headLine = in.readString();
        aboutMe = in.readString();
        aboutMyMatch = in.readString();
        myFirstDateIdea = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The raw stored strings are written, not the trimmed getter results, so surrounding
        // whitespace survives a parcel round trip.
        dest.writeString(userId);
        dest.writeString(headLine);
        dest.writeString(aboutMe);
        dest.writeString(aboutMyMatch);
        dest.writeString(myFirstDateIdea);
    }

    public static final Parcelable.Creator<ExtraIntroduceInfo> CREATOR = new Parcelable.Creator<ExtraIntroduceInfo>() {
        @Override
        public ExtraIntroduceInfo createFromParcel(Parcel in) {
            return new ExtraIntroduceInfo(in);
        }

        @Override
        public ExtraIntroduceInfo[] newArray(int size) {
            return new ExtraIntroduceInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadLine() {
        // For example, a stored "  Hi  " comes back as "Hi". The non-empty check decides whether
        // trim() is called at all.
        return !StringUtils.isEmpty(headLine) ? headLine.trim() : headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }

    public String getAboutMe() {
        return !StringUtils.isEmpty(aboutMe) ? aboutMe.trim() : aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getAboutMyMatch() {
        return !StringUtils.isEmpty(aboutMyMatch) ? aboutMyMatch.trim() : aboutMyMatch;
    }

    public void setAboutMyMatch(String aboutMyMatch) {
        this.aboutMyMatch = aboutMyMatch;
    }

    public String getMyFirstDateIdea() {
        return !StringUtils.isEmpty(myFirstDateIdea) ? myFirstDateIdea.trim() : myFirstDateIdea;
    }

    public void setMyFirstDateIdea(String myFirstDateIdea) {
        this.myFirstDateIdea = myFirstDateIdea;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
