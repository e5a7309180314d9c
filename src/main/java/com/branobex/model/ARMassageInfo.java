/*
 * Holds a massage program record: titles, text, image, timing, display fields and an ordered list
 * of ARMassageGestureInfo steps. Gson fills it from the JSON keys in @SerializedName, and it
 * travels between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * mirror each other field by field, and each gesture is nested through its own CREATOR and
 * writeToParcel. toString prints only a subset of fields, then Skin10Constants.NEW_LINE.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.branobex.Skin10Constants;

import java.util.ArrayList;

public class ARMassageInfo implements Parcelable {

    @SerializedName("massageId")
    public int massageId;
    @SerializedName("title")
    public String title;
    @SerializedName("title2")
    public String title2;
    @SerializedName("title3")
    public String title3;
    @SerializedName("info")
    public String info;
    @SerializedName("endInfo")
    public String endInfo;

    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("massageTime")
    public String massageTime;
    @SerializedName("position")
    public int position;
    @SerializedName("viewYn")
    public String viewYn;
    @SerializedName("viewStartDatetime")
    public String viewStartDatetime;
    @SerializedName("regdate")
    public String regdate;

    /**
     * Gson builds this ArrayList from a JSON array and leaves it null if the key is absent.
     */
    @SerializedName("gestureList")
    public ArrayList<ARMassageGestureInfo> gestureList;

    /**
     * Field order must match writeToParcel exactly. The gesture list is read last, so a change in
     * ARMassageGestureInfo's layout corrupts only the list, while an order change here corrupts
     * everything after it.
     */
    protected ARMassageInfo(Parcel in) {
        massageId = in.readInt();
        title = in.readString();
        title2 = in.readString();
        title3 = in.readString();
        info = in.readString();
        endInfo = in.readString();
        mainImg = in.readString();
        massageTime = in.readString();
        position = in.readInt();
        viewYn = in.readString();
        viewStartDatetime = in.readString();
        regdate = in.readString();
        // createTypedArrayList rebuilds each element through ARMassageGestureInfo.CREATOR and
        // returns null when writeTypedList wrote a null list, so a null list survives the round
        // trip.
        gestureList = in.createTypedArrayList(ARMassageGestureInfo.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(massageId);
        dest.writeString(title);
        dest.writeString(title2);
        dest.writeString(title3);
        dest.writeString(info);
        dest.writeString(endInfo);
        dest.writeString(mainImg);
        dest.writeString(massageTime);
        dest.writeInt(position);
        dest.writeString(viewYn);
        dest.writeString(viewStartDatetime);
        dest.writeString(regdate);
        // writeTypedList writes a count and then calls each gesture's writeToParcel, so the
        // element class must keep its own read and write order consistent too.
        dest.writeTypedList(gestureList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel hands the parcel to the
     * protected constructor.
     */
    public static final Creator<ARMassageInfo> CREATOR = new Creator<ARMassageInfo>() {
        @Override
        public ARMassageInfo createFromParcel(Parcel in) {
            return new ARMassageInfo(in);
        }

        @Override
        public ARMassageInfo[] newArray(int size) {
            return new ARMassageInfo[size];
        }
    };

    @Override
    public String toString() {
        // Lists only massageId, title, mainImg, massageTime and gestureList, with the list
        // expanded through each gesture's toString. The trailing NEW_LINE puts consecutive dumps
        // on separate log lines.
        return "ARMassageInfo{"          +
                "massageId=" + massageId +
                ", title=" + title +
                ", mainImg='" + mainImg + '\'' +
                ", massageTime=" + massageTime +
                ", gestureList='" + gestureList + '\''+
                "\uc774\ud558\uc0dd\ub7b5 }" + Skin10Constants.NEW_LINE;
    }
}
