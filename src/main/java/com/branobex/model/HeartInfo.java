/*
 * Holds one heart record: counts and ids as ints, plus two long fields, regdate and upddate. Gson
 * fills it from JSON, and it is carried between components as a Parcelable. The Parcel constructor
 * and writeToParcel share one fixed field order, so any new field must be added at the same
 * position in both.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HeartInfo implements Parcelable {
    /**
     * checked is an int, not a boolean. Gson maps a JSON number here; a JSON true or false would
     * fail to parse into it.
     */
    @SerializedName("checked")
    public int checked;
    @SerializedName("count")
    public int count;
    @SerializedName("id")
    public int id;
    @SerializedName("postId")
    public int postId;
    @SerializedName("regdate")
    public long regdate;
    @SerializedName("state")
    public int state;
    @SerializedName("upddate")
    public long upddate;
    @SerializedName("userInfoId")
    public int userInfoId;

    @Override
    public String toString() {
        return "HeartInfo{" +
                "checked=" + checked +
                ", count=" + count +
                ", id=" + id +
                ", postId=" + postId +
                ", regdate=" + regdate +
                ", state=" + state +
                ", upddate=" + upddate +
                ", userInfoId=" + userInfoId +
                '}';
    }


    /* Parcelable 구현 */

    protected HeartInfo(Parcel in) {
        // The sequence is four ints, a long, an int, a long and an int, mirroring writeToParcel.
        // Swapping regdate and state on one side alone would misread both of them and the fields
        // after them.
        checked = in.readInt();
        count = in.readInt();
        id = in.readInt();
        postId = in.readInt();
        regdate = in.readLong();
        state = in.readInt();
        upddate = in.readLong();
        userInfoId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checked);
        dest.writeInt(count);
        dest.writeInt(id);
        dest.writeInt(postId);
        dest.writeLong(regdate);
        dest.writeInt(state);
        dest.writeLong(upddate);
        dest.writeInt(userInfoId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HeartInfo> CREATOR = new Creator<HeartInfo>() {
        @Override
        public HeartInfo createFromParcel(Parcel in) {
            return new HeartInfo(in);
        }

        @Override
        public HeartInfo[] newArray(int size) {
            return new HeartInfo[size];
        }
    };
}
