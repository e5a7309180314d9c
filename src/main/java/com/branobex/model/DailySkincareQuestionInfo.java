/*
 * Holds one question entry: id, group code and name, sort order, question text and two
 * skin-trouble codes. Gson fills it from the JSON keys in @SerializedName. DailySkincareInfo nests
 * instances through CREATOR and writeToParcel when it is parcelled, so this class's read and write
 * order must stay matched. toString gives a single-line dump.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DailySkincareQuestionInfo implements Parcelable {

    @SerializedName("questionId")
    public int questionId;
    @SerializedName("groupCd")
    public String  groupCd;
    @SerializedName("groupName")
    public String  groupName;
    @SerializedName("order")
    public int order;

    @SerializedName("contents")
    public String contents;

    /**
     * Trouble codes are strings here, while DailySkincareResultInfo holds skinTroubleCd as an int,
     * so matching the two needs a conversion.
     */
    @SerializedName("skinTroubleCd1")
    public String skinTroubleCd1;

    @SerializedName("skinTroubleCd2")
    public String skinTroubleCd2;

    /**
     * Reads back in exactly writeToParcel's order: questionId, groupCd, groupName, order,
     * contents, then both trouble codes.
     */
    protected DailySkincareQuestionInfo(Parcel in) {
        questionId = in.readInt();
        groupCd = in.readString();
        groupName = in.readString();
        order = in.readInt();
        contents = in.readString();
        skinTroubleCd1 = in.readString();
        skinTroubleCd2 = in.readString();
    }

    /**
     * Any field added here must also be read at the same position in the constructor, or the
     * following fields in a parent's typed list go out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeString(groupCd);
        dest.writeString(groupName);
        dest.writeInt(order);
        dest.writeString(contents);
        dest.writeString(skinTroubleCd1);
        dest.writeString(skinTroubleCd2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by DailySkincareInfo's createTypedArrayList to rebuild each list element, as well as by
     * Android for standalone unparcelling.
     */
    public static final Creator<DailySkincareQuestionInfo> CREATOR = new Creator<DailySkincareQuestionInfo>() {
        @Override
        public DailySkincareQuestionInfo createFromParcel(Parcel in) {
            return new DailySkincareQuestionInfo(in);
        }

        @Override
        public DailySkincareQuestionInfo[] newArray(int size) {
            return new DailySkincareQuestionInfo[size];
        }
    };

    @Override
    public String toString() {
        // questionId is wrapped in quotes even though it is an int; the other fields print
        // unquoted.
        return "DailySkincareQuestionInfo{"        +
                "questionId='" + questionId + '\'' +
                ", groupCd=" + groupCd             +
                ", groupName=" + groupName         +
                ", order=" + order                 +
                ", contents=" + contents           +
                ", skinTroubleCd1=" + skinTroubleCd1          +
                ", skinTroubleCd2=" + skinTroubleCd2          +
                '}';
    }
}
