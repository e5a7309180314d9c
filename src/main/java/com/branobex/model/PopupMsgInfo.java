package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the id, type and four text fields of a popup message. Gson fills it from JSON, and it is
 * passed between components as a Parcelable.
 */
public class PopupMsgInfo implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("popupType")
    public int popupType;
    @SerializedName("popupTitle")
    public String popupTitle;
    @SerializedName("popupText")
    public String popupText;
    @SerializedName("popupDesc")
    public String popupDesc;
    @SerializedName("popupInfo")
    public String popupInfo;

    /**
     * Leaves the ints at 0 and the strings null. Code can create an instance and set the public
     * fields directly, outside Gson and Parcel.
     */
    public PopupMsgInfo() {

    }

    /* Parcelable 구현 */

    protected PopupMsgInfo(Parcel in) {
        // Two ints are read first, then four strings, in the exact order writeToParcel writes
        // them. The strings are read by position only, so swapping two writes would silently
        // exchange popupTitle and popupText.
        id = in.readInt();
        popupType = in.readInt();
        popupTitle = in.readString();
        popupText = in.readString();
        popupDesc = in.readString();
        popupInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(popupType);
        dest.writeString(popupTitle);
        dest.writeString(popupText);
        dest.writeString(popupDesc);
        dest.writeString(popupInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopupMsgInfo> CREATOR = new Creator<PopupMsgInfo>() {
        @Override
        public PopupMsgInfo createFromParcel(Parcel in) {
            return new PopupMsgInfo(in);
        }

        @Override
        public PopupMsgInfo[] newArray(int size) {
            return new PopupMsgInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, quoting the four strings. A null string shows as 'null'.
        return "PopupMsgInfo{" +
                "id=" + id +
                ", popupType=" + popupType +
                ", popupTitle='" + popupTitle + '\'' +
                ", popupText='" + popupText + '\'' +
                ", popupDesc='" + popupDesc + '\'' +
                ", popupInfo='" + popupInfo + '\'' +
                '}';
    }
}
