/*
 * Holds a skincare record: id, type, title, two text fields, a display time window kept as
 * strings, and an ordered list of DailySkincareQuestionInfo. Gson fills it from the JSON keys in
 * @SerializedName. As a Parcelable, its constructor and writeToParcel follow one fixed field
 * order, with the questions nested through their own CREATOR. toString spreads the fields over
 * several lines using Skin10Constants.NEW_LINE.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.branobex.Skin10Constants;

import java.util.ArrayList;

public class DailySkincareInfo implements Parcelable {


    @SerializedName("skincareId")
    public int skincareId;
    @SerializedName("skincareType")
    public String skincareType;
    @SerializedName("title")
    public String title;
    @SerializedName("info")
    public String info;
    @SerializedName("endInfo")
    public String endInfo;

    /**
     * Both times stay as raw strings; no code here parses or compares them.
     */
    @SerializedName("viewStartTime")
    public String viewStartTime;
    @SerializedName("viewEndTime")
    public String viewEndTime;

    /**
     * Gson builds the list from a JSON array in array order and leaves it null if the key is
     * absent.
     */
    @SerializedName("questionList")
    public ArrayList<DailySkincareQuestionInfo> questionList;

    /**
     * Field order must match writeToParcel. The question list is read last, after all fixed
     * fields.
     */
    protected DailySkincareInfo(Parcel in) {
        skincareId = in.readInt();
        skincareType = in.readString();
        title = in.readString();
        info = in.readString();
        endInfo = in.readString();
        viewStartTime = in.readString();
        viewEndTime = in.readString();
        // Rebuilds each question through DailySkincareQuestionInfo.CREATOR; a null list written by
        // writeTypedList comes back as null rather than empty.
        questionList = in.createTypedArrayList(DailySkincareQuestionInfo.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(skincareId);
        dest.writeString(skincareType);
        dest.writeString(title);
        dest.writeString(info);
        dest.writeString(endInfo);
        dest.writeString(viewStartTime);
        dest.writeString(viewEndTime);
        // Writes a count followed by each question's own writeToParcel output, which the
        // constructor reads back via createTypedArrayList.
        dest.writeTypedList(questionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<DailySkincareInfo> CREATOR = new Creator<DailySkincareInfo>() {
        @Override
        public DailySkincareInfo createFromParcel(Parcel in) {
            return new DailySkincareInfo(in);
        }

        @Override
        public DailySkincareInfo[] newArray(int size) {
            return new DailySkincareInfo[size];
        }
    };

    @Override
    public String toString() {
        // NEW_LINE sits between every entry so each field lands on its own log line; info is
        // printed under the subTitle label, and questionList expands through each question's
        // toString.
        return "DailySkincareInfo{"                       +
                Skin10Constants.NEW_LINE                  +
                "skincareId='" + skincareId + "'"      +
                Skin10Constants.NEW_LINE                  +
                ", skincareType=" + skincareType          +
                Skin10Constants.NEW_LINE                  +
                ", title=" + title                        +
                Skin10Constants.NEW_LINE                  +
                ", subTitle=" + info                      +
                Skin10Constants.NEW_LINE                  +
                ", viewStartTime=" + viewStartTime        +
                Skin10Constants.NEW_LINE                  +
                ", viewEndTime=" + viewEndTime            +
                Skin10Constants.NEW_LINE                  +
                ", questionList=" + questionList          +
                Skin10Constants.NEW_LINE                  +
                '}';
    }
}
