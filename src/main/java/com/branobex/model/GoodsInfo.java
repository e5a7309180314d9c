/*
 * Describes one goods item, as Gson maps it from JSON and as it travels in a Parcel, including as
 * an element inside GoodsGroupInfo. Ints, the two long fields and the nullable strings are written
 * in one fixed order. The constructor reads them back in that same order.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GoodsInfo implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("point")
    public int point;
    @SerializedName("price")
    public int price;
    @SerializedName("regdate")
    public long regdate;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("title")
    public String title;
    @SerializedName("upddate")
    public long upddate;
    @SerializedName("url")
    public String url;

    @Override
    public String toString() {
        // regdate and upddate are longs but print quoted like strings, for example regdate='1500'.
        // Anything parsing this text should expect quotes around them.
        return "GoodsInfo{" +
                "id=" + id +
                ", point=" + point +
                ", price=" + price +
                ", regdate='" + regdate + '\'' +
                ", thumb='" + thumb + '\'' +
                ", title='" + title + '\'' +
                ", upddate='" + upddate + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /* Parcelable 구현 */

    protected GoodsInfo(Parcel in) {
        // The read sequence is three ints, a long, two strings, a long and a string, exactly as
        // written. Using readInt where writeLong was used would shift every later field.
        id = in.readInt();
        point = in.readInt();
        price = in.readInt();
        regdate = in.readLong();
        thumb = in.readString();
        title = in.readString();
        upddate = in.readLong();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(point);
        dest.writeInt(price);
        dest.writeLong(regdate);
        dest.writeString(thumb);
        dest.writeString(title);
        dest.writeLong(upddate);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel in) {
            return new GoodsInfo(in);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
