package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product recommended by a diagnosis result. It travels inside DiagConsultModel, so it is
 * Parcelable and Serializable as that model is. url may be null or empty.
 */
public class RecommItemInfo implements Serializable, Parcelable {

    @SerializedName("name")
    public String name;
    @SerializedName("img")
    public String img;
    @SerializedName("url")
    public String url;

    @Override
    public String toString() {
        return "RecommItemInfo{" +
                "name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /* Parcelable 구현 */

    protected RecommItemInfo(Parcel in) {
        name = in.readString();
        img = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommItemInfo> CREATOR = new Creator<RecommItemInfo>() {
        @Override
        public RecommItemInfo createFromParcel(Parcel in) {
            return new RecommItemInfo(in);
        }

        @Override
        public RecommItemInfo[] newArray(int size) {
            return new RecommItemInfo[size];
        }
    };
}
