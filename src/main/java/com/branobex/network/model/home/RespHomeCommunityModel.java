/*
 * Holds one home community card as Gson reads it; there is no logic beyond toString. Missing int
 * keys read as 0, so a post with no likeCount key shows 0 likes.
 */
package com.branobex.network.model.home;

import com.google.gson.annotations.SerializedName;

/**
 * A community post shown on the home screen. likeType 2 means the user has hearted it.
 */
public class RespHomeCommunityModel {

    @SerializedName("postId")
    public int postId;
    @SerializedName("subject")
    public String subject;
    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("likeCount")
    public int likeCount;
    /**
     * Compared against 2 when deciding whether the card shows as hearted.
     */
    @SerializedName("likeType")
    public int likeType;

    @Override
    public String toString() {
        // Prints all six fields.
        return "RespHomeCommunityModel{" +
                "postId=" + postId +
                ", subject='" + subject + '\'' +
                ", mainImg='" + mainImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", likeCount=" + likeCount +
                ", likeType=" + likeType +
                '}';
    }
}
