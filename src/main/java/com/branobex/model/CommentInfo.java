/*
 * Holds one comment record mapped by Gson from JSON keys through @SerializedName, with the author
 * nested as a UserShortInfo. It is carried between Android components as a Parcelable. Reading and
 * writing follow one fixed field order, and the author is written with writeParcelable and rebuilt
 * through UserShortInfo's class loader. Both dates are kept as the raw strings the JSON supplies.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentInfo implements Parcelable {

    @SerializedName("data")
    public String data;

    @SerializedName("id")
    public int id;

    @SerializedName("postId")
    public int postId;

    @SerializedName("regdate")
    public String regdate;

    @SerializedName("state")
    public int state;

    @SerializedName("upddate")
    public String upddate;

    @SerializedName("userInfo")
    public UserShortInfo userInfo;

    @SerializedName("userInfoId")
    public int userInfoId;

    /**
     * Reads in writeToParcel's order. The author sits between upddate and userInfoId, so
     * UserShortInfo's own parcel layout must round-trip exactly or userInfoId reads the wrong
     * bytes.
     */
    protected CommentInfo(Parcel in) {
        data = in.readString();
        id = in.readInt();
        postId = in.readInt();
        regdate = in.readString();
        state = in.readInt();
        upddate = in.readString();
        // The class loader lets Parcel locate UserShortInfo's CREATOR; a null author written by
        // writeParcelable comes back as null.
        userInfo = in.readParcelable(UserShortInfo.class.getClassLoader());
        userInfoId = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(data);
        dest.writeInt(id);
        dest.writeInt(postId);
        dest.writeString(regdate);
        dest.writeInt(state);
        dest.writeString(upddate);
        // Forwards the caller's flags to the author's own writeToParcel.
        dest.writeParcelable(userInfo, flags);
        dest.writeInt(userInfoId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    @Override
    public String toString() {
        // Quotes the string fields so empty text stays visible in logs; null prints as the bare
        // word null.
        return "CommentInfo{"                           +
                "data='" + data + '\''                  +
                ", id=" + id                            +
                ", postId=" + postId                    +
                ", regdate='" + regdate + '\''          +
                ", state=" + state                      +
                ", upddate='" + upddate + '\''          +
                ", userInfo=" + userInfo                +
                ", userInfoId=" + userInfoId            +
                '}';
    }
}
