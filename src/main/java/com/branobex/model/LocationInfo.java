/*
 * Pairs an int code with a name. It can be built directly, filled by Gson, or carried in a Parcel
 * with code written first and then name.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationInfo implements Parcelable {

    @SerializedName("code")
    public int code;
    @SerializedName("name")
    public String name;

    public LocationInfo(int code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns only the name, so anything that prints or displays the object shows just the
        // name. When name is null, this returns null.
        return name;
    }

    /**
     * Gives the full code-and-name dump, since toString shows only the name.
     */
    public String toStringAll() {
        return "LocationInfo{" +
                "code=" + code +
                ", name='" + name + '\'' +
                '}';
    }

    /* Parcelable 구현 */

    protected LocationInfo(Parcel in) {
        code = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
