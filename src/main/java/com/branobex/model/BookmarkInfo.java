/*
 * Holds one bookmark record mapped by Gson from JSON via @SerializedName, including the bookmarked
 * post as a nested PostInfo, and moves it between Android components as a Parcelable. The Parcel
 * constructor reads the nine fields in the same order writeToParcel writes them. The post is
 * nested with readParcelable and writeParcelable.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BookmarkInfo implements Parcelable {


    @SerializedName("id")
    public int id;

    @SerializedName("postId")
    public int postId;

    /**
     * A long rather than a String, so Gson needs a JSON number for this key and fails on
     * non-numeric text; the same holds for upddate.
     */
    @SerializedName("regdate")
    public long regdate;

    @SerializedName("state")
    public int state;

    @SerializedName("upddate")
    public long upddate;

    @SerializedName("userInfoId")
    public int userInfoId;

    @SerializedName("checked")
    public int checked;

    @SerializedName("count")
    public int count;

    @SerializedName("targetPost")
    public PostInfo targetPost;

    /**
     * Read order must match writeToParcel; targetPost comes last, so its variable-length data does
     * not shift the primitive fields before it.
     */
    protected BookmarkInfo(Parcel in) {

        id = in.readInt();
        postId = in.readInt();
        regdate = in.readLong();
        state = in.readInt();
        upddate = in.readLong();
        userInfoId = in.readInt();
        checked = in.readInt();
        count = in.readInt();
        // Passes PostInfo's class loader so Parcel can find its CREATOR; the call returns null
        // when writeParcelable was given a null post.
        targetPost = in.readParcelable(PostInfo.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(postId);
        dest.writeLong(regdate);
        dest.writeInt(state);
        dest.writeLong(upddate);
        dest.writeInt(userInfoId);
        dest.writeInt(checked);
        dest.writeInt(count);
        // Hands the caller's flags on to the nested post's own writeToParcel.
        dest.writeParcelable(targetPost, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; createFromParcel delegates
     * to the protected constructor.
     */
    public static final Creator<BookmarkInfo> CREATOR = new Creator<BookmarkInfo>() {
        @Override
        public BookmarkInfo createFromParcel(Parcel in) {
            return new BookmarkInfo(in);
        }

        @Override
        public BookmarkInfo[] newArray(int size) {
            return new BookmarkInfo[size];
        }
    };

    @Override
    public String toString() {
        // targetPost is embedded through PostInfo's own toString, or printed as null when absent.
        return "BookmarkInfo{"                   +
                "id=" + id                       +
                ", postId=" + postId             +
                ", regdate=" + regdate           +
                ", state=" + state               +
                ", upddate=" + upddate           +
                ", userInfoId=" + userInfoId     +
                ", checked=" + checked           +
                ", count=" + count               +
                ", targetPost=" + targetPost     +
                '}';
    }
}
