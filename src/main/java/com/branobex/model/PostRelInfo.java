/*
 * Describes one related post as Gson fills it and as it is flattened into a Parcel inside its
 * PostInfo's list. The Parcel constructor reads the eight fields in exactly the order
 * writeToParcel writes them: two ints, then six strings. PostInfo's createTypedArrayList rebuilds
 * each entry through CREATOR.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A post related to another one: the posts of a bundle (postType 256) or the days of a home care
 * plan, whose youtubeid holds each day's video. Parceled as part of PostInfo.
 */
public class PostRelInfo implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("postType")
    public int postType;
    @SerializedName("subject")
    public String subject;
    @SerializedName("subject2")
    public String subject2;
    @SerializedName("subject3")
    public String subject3;
    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("shareUrl")
    public String shareUrl;
    @SerializedName("youtubeid")
    public String youtubeid;

    @Override
    public String toString() {
        // Unlike PostInfo's, this prints every field, including subject2, subject3 and youtubeid.
        return "PostRelInfo{" +
                "id=" + id +
                ", postType=" + postType +
                ", subject='" + subject + '\'' +
                ", subject2='" + subject2 + '\'' +
                ", subject3='" + subject3 + '\'' +
                ", mainImg='" + mainImg + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", youtubeid='" + youtubeid + '\'' +
                '}';
    }

    /* Parcelable 구현 */

    protected PostRelInfo(Parcel in) {
        // Same order as writeToParcel.
        id = in.readInt();
        postType = in.readInt();
        subject = in.readString();
        subject2 = in.readString();
        subject3 = in.readString();
        mainImg = in.readString();
        shareUrl = in.readString();
        // youtubeid is the last value on both sides, so a new field has to be added at the same
        // position in writeToParcel too, or reads shift.
        youtubeid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(postType);
        dest.writeString(subject);
        dest.writeString(subject2);
        dest.writeString(subject3);
        dest.writeString(mainImg);
        dest.writeString(shareUrl);
        // writeString writes null as a marker that readString turns back into null, so a day
        // without a video keeps a null youtubeid.
        dest.writeString(youtubeid);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Handed to createTypedArrayList by PostInfo, which builds each list entry with it.
     */
    public static final Creator<PostRelInfo> CREATOR = new Creator<PostRelInfo>() {
        @Override
        public PostRelInfo createFromParcel(Parcel in) {
            return new PostRelInfo(in);
        }

        @Override
        public PostRelInfo[] newArray(int size) {
            return new PostRelInfo[size];
        }
    };
}
