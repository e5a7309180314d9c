/*
 * Carries one post between Gson, which fills the public fields from the server's JSON keys, and
 * Android's Parcel, which flattens it when the post goes to another screen. The Parcel constructor
 * and writeToParcel are a pair that must list the same fields in the same order with the same
 * widths, because a Parcel is read back by position only. CREATOR is the entry point Android uses
 * to run that constructor. userInfo and relPostList ride along as nested Parcelables.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A post as the server sends it, parceled when a post is handed to the note editor. heart and
 * bookmark are 2 when the user has set them. state 16 marks a private note. viewType 2 means data
 * holds a diagnosis result as JSON (SkinNoteResultInfo), viewType 4 a home care note. postType 256
 * is a bundle whose posts are in relPostList; a plan (postType 8) lists its days there.
 */
public class PostInfo implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("userInfoId")
    public int userInfoId;
    @SerializedName("userInfo")
    public UserShortInfo userInfo;
    @SerializedName("postType")
    public int postType;
    @SerializedName("viewType")
    public int viewType;
    @SerializedName("state")
    public int state;
    @SerializedName("subject")
    public String subject;
    @SerializedName("subject2")
    public String subject2;
    @SerializedName("subject3")
    public String subject3;
    @SerializedName("data")
    public String data;
    @SerializedName("tags")
    public String tags;
    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("shareUrl")
    public String shareUrl;
    @SerializedName("label")
    public String label;
    @SerializedName("info")
    public String info;
    @SerializedName("regdate")
    public long regdate;
    @SerializedName("heart")
    public int heart;
    @SerializedName("heartCount")
    public int heartCount;
    @SerializedName("bookmark")
    public int bookmark;
    @SerializedName("commentCount")
    public int commentCount;
    @SerializedName("ongoing")
    public boolean ongoing;
    @SerializedName("relPostList")
    public List<PostRelInfo> relPostList;

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit no-argument
     * constructor, so new PostInfo() would otherwise not compile.
     */
    public PostInfo() {

    }

    @Override
    public String toString() {
        // Leaves out subject2, subject3, data, tags, label and info, so a logged post shows
        // neither its texts nor the diagnosis JSON in data.
        return "PostInfo{" +
                "id=" + id +
                ", userInfoId=" + userInfoId +
                ", userInfo=" + userInfo +
                ", postType=" + postType +
                ", viewType=" + viewType +
                ", state=" + state +
                ", subject='" + subject + '\'' +
                ", mainImg='" + mainImg + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", regdate=" + regdate +
                ", heart=" + heart +
                ", heartCount=" + heartCount +
                ", bookmark=" + bookmark +
                ", commentCount=" + commentCount +
                ", ongoing=" + ongoing +
                ", relPostList=" + relPostList +
                '}';
    }

    /* Parcelable 구현 */

    protected PostInfo(Parcel in) {
        // Same order and widths as writeToParcel.
        id = in.readInt();
        userInfoId = in.readInt();
        // Passes UserShortInfo's class loader so the nested type can be found; a null userInfo
        // written by writeParcelable comes back as null.
        userInfo = in.readParcelable(UserShortInfo.class.getClassLoader());
        postType = in.readInt();
        viewType = in.readInt();
        state = in.readInt();
        subject = in.readString();
        subject2 = in.readString();
        subject3 = in.readString();
        data = in.readString();
        tags = in.readString();
        mainImg = in.readString();
        shareUrl = in.readString();
        label = in.readString();
        info = in.readString();
        regdate = in.readLong();
        heart = in.readInt();
        heartCount = in.readInt();
        bookmark = in.readInt();
        commentCount = in.readInt();
        // ongoing travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        ongoing = in.readByte() != 0;
        // Rebuilds each entry with PostRelInfo.CREATOR and returns null when writeTypedList was
        // given a null list, so relPostList can still be null after the trip.
        relPostList = in.createTypedArrayList(PostRelInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userInfoId);
        dest.writeParcelable(userInfo, flags);
        dest.writeInt(postType);
        dest.writeInt(viewType);
        dest.writeInt(state);
        dest.writeString(subject);
        dest.writeString(subject2);
        dest.writeString(subject3);
        dest.writeString(data);
        dest.writeString(tags);
        dest.writeString(mainImg);
        dest.writeString(shareUrl);
        dest.writeString(label);
        dest.writeString(info);
        dest.writeLong(regdate);
        dest.writeInt(heart);
        dest.writeInt(heartCount);
        dest.writeInt(bookmark);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (ongoing ? 1 : 0));
        // Writes a count and then each PostRelInfo's own fields without its class name, which is
        // why the reading side has to name PostRelInfo.CREATOR.
        dest.writeTypedList(relPostList);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by name to unparcel a PostInfo; newArray serves
     * typed arrays.
     */
    public static final Creator<PostInfo> CREATOR = new Creator<PostInfo>() {
        @Override
        public PostInfo createFromParcel(Parcel in) {
            return new PostInfo(in);
        }

        @Override
        public PostInfo[] newArray(int size) {
            return new PostInfo[size];
        }
    };
}
