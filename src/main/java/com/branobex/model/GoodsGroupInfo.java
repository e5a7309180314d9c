/*
 * Pairs a group name with a list of GoodsInfo, filled by Gson and carried in a Parcel. Each list
 * item is flattened by GoodsInfo.writeToParcel and rebuilt through GoodsInfo.CREATOR, in list
 * order.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GoodsGroupInfo implements Parcelable {

    @SerializedName("groupName")
    public String groupName;
    @SerializedName("goodsList")
    public ArrayList<GoodsInfo> goodsList;

    @Override
    public String toString() {
        return "GoodsGroupInfo{" +
                "groupName=" + groupName +
                ", goodsList=" + goodsList +
                '}';
    }

    /* Parcelable 구현 */

    protected GoodsGroupInfo(Parcel in) {
        // The name must be read before the list, matching writeToParcel. A null goodsList comes
        // back as null, not as an empty list.
        groupName = in.readString();
        goodsList = in.createTypedArrayList(GoodsInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeTypedList(goodsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsGroupInfo> CREATOR = new Creator<GoodsGroupInfo>() {
        @Override
        public GoodsGroupInfo createFromParcel(Parcel in) {
            return new GoodsGroupInfo(in);
        }

        @Override
        public GoodsGroupInfo[] newArray(int size) {
            return new GoodsGroupInfo[size];
        }
    };
}
