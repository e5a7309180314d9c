/*
 * Holds one post card as Gson fills it, and flattens it in two independent ways. The Parcel
 * constructor and writeToParcel read and write two ints and then four strings in one fixed order
 * that must match, because a Parcel is read by position. Java serialization instead writes every
 * non-transient field by name. No serialVersionUID is declared, so Java derives one from the class
 * shape, and adding or removing a field changes it.
 */
package com.branobex.network.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A post shown in the home lists and in the recommendations after a diagnosis. It travels inside
 * DiagConsultModel, so it is Parcelable and Serializable as that model is.
 */
public class RespHomePostDataModel implements Serializable, Parcelable {

    @SerializedName("postId")
    public int postId;
    @SerializedName("postType")
    public int postType;
    @SerializedName("subject")
    public String subject;
    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("featTypeStr")
    public String featTypeStr;
    @SerializedName("shareUrl")
    public String shareUrl;

    @Override
    public String toString() {
        return "RespHomePostDataModel{" +
                "postId=" + postId +
                ", postType=" + postType +
                ", subject='" + subject + '\'' +
                ", mainImg='" + mainImg + '\'' +
                ", featTypeStr='" + featTypeStr + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                '}';
    }

    /* Parcelable 구현 */

    protected RespHomePostDataModel(Parcel in) {
        // Same order as writeToParcel.
        postId = in.readInt();
        // postId and postType come first as ints on both sides, then the four strings.
        postType = in.readInt();
        subject = in.readString();
        mainImg = in.readString();
        featTypeStr = in.readString();
        // shareUrl is last here and in writeToParcel; readString gives back null for a null
        // written by writeString.
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(postId);
        dest.writeInt(postType);
        dest.writeString(subject);
        dest.writeString(mainImg);
        dest.writeString(featTypeStr);
        dest.writeString(shareUrl);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild the card from a Parcel, for
     * example inside DiagConsultModel.
     */
    public static final Creator<RespHomePostDataModel> CREATOR = new Creator<RespHomePostDataModel>() {
        @Override
        public RespHomePostDataModel createFromParcel(Parcel in) {
            return new RespHomePostDataModel(in);
        }

        @Override
        public RespHomePostDataModel[] newArray(int size) {
            return new RespHomePostDataModel[size];
        }
    };
}
