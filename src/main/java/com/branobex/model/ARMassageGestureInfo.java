/*
 * Holds one gesture entry (id, order, path, time, guide URL, text, name, repeat count and start
 * time), filled by Gson from the JSON keys named in @SerializedName. It is passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor form a matched pair over
 * the nine fields in one fixed order, and CREATOR is the entry point Android uses to rebuild
 * instances. toString gives a one-line dump.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ARMassageGestureInfo implements Parcelable {


    @SerializedName("gestureId")
    public int gestureId;
    @SerializedName("gestureOrder")
    public int gestureOrder;
    @SerializedName("gesturePath")
    public String gesturePath;
    /**
     * A boxed Double, so Gson leaves it null when the key is missing, whereas the int fields
     * default to 0.
     */
    @SerializedName("gestureTime")
    public Double gestureTime;

    @SerializedName("guideUrl")
    public String guideUrl;
    @SerializedName("info")
    public String info;
    @SerializedName("name")
    public String name;
    @SerializedName("repeatCnt")
    public int repeatCnt;
    @SerializedName("startTime")
    public String startTime;


    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * reordering, adding or removing a field on one side only shifts every later value onto the
     * wrong field.
     */
    protected ARMassageGestureInfo(Parcel in) {
        gestureId = in.readInt();
        gestureOrder = in.readInt();
        gesturePath = in.readString();
        gestureTime = in.readDouble();
        guideUrl = in.readString();
        info = in.readString();
        name = in.readString();
        repeatCnt = in.readInt();
        startTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gestureId);
        dest.writeInt(gestureOrder);
        dest.writeString(gesturePath);
        dest.writeDouble(gestureTime);
        dest.writeString(guideUrl);
        dest.writeString(info);
        dest.writeString(name);
        dest.writeInt(repeatCnt);
        dest.writeString(startTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling;
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * empty array.
     */
    public static final Creator<ARMassageGestureInfo> CREATOR = new Creator<ARMassageGestureInfo>() {
        @Override
        public ARMassageGestureInfo createFromParcel(Parcel in) {
            return new ARMassageGestureInfo(in);
        }

        @Override
        public ARMassageGestureInfo[] newArray(int size) {
            return new ARMassageGestureInfo[size];
        }
    };

    @Override
    public String toString() {
        // String concatenation prints any null field as the text null rather than throwing.
        return "ARMassageInfo{"          +
                "gestureId=" + gestureId +
                ", gestureOrder=" + gestureOrder +
                ", gesturePath=" + gesturePath +
                ", gestureTime=" + gestureTime +
                ", guideUrl='" + guideUrl + '\'' +
                ", info='" + info + '\'' +
                ", name='" + name + '\'' +
                ", repeatCnt=" + repeatCnt +
                ", startTime=" + startTime +
                '}';
    }
}
