/*
 * A question record with a title, a hint and the user's answer that can travel in intents as a
 * Parcelable. This class adds no setters, so a changed answer needs a new instance. The Parcel
 * constructor and writeToParcel keep the same order after BaseInfo's data.
 */
package com.ixvarex.meetup.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

/**
 * One about-me question: its title, the hint shown while it is unanswered, and the user's answer.
 */
public class QuestionInfo extends BaseInfo {
    private String content;
    private String hint;
    private String answer;

    /**
     * The answer may be null or empty for an unanswered question. EditAboutActivity treats both
     * cases as open.
     */
    public QuestionInfo(String content, String hint, String answer) {
        this.content = content;
        this.hint = hint;
        this.answer = answer;
    }

    /**
     * Field order must match writeToParcel: content, hint, answer.
     */
    public QuestionInfo(Parcel in) {
        super(in);
        content = in.readString();
        hint = in.readString();
        answer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseInfo's data goes first, so that super(in) in the Parcel constructor reads it back
        // before the three strings.
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(hint);
        dest.writeString(answer);
    }

    public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {
        @Override
        public QuestionInfo createFromParcel(Parcel in) {
            return new QuestionInfo(in);
        }

        @Override
        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getHint() {
        return hint;
    }

    public String getAnswer() {
        return answer;
    }
}
