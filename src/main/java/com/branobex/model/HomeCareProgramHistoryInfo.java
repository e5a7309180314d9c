/*
 * Gson-only holder for one program history entry. dayStart and dayEnd are kept as raw strings
 * without parsing, and toString quotes every field except progress.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

public class HomeCareProgramHistoryInfo {
    /**
     * The JSON key is all lowercase, postid, so a payload using a differently cased key such as
     * postId leaves this field 0.
     */
    @SerializedName("postid")
    public int postid;
    @SerializedName("dayEnd")
    public String dayEnd;
    @SerializedName("dayStart")
    public String dayStart;
    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("progress")
    public int progress;
    @SerializedName("subject")
    public String subject;
    @SerializedName("subject2")
    public String subject2;
    @SerializedName("subject3")
    public String subject3;

    @Override
    public String toString() {
        return "HomeCareProgramHistoryInfo{" +
                "postid='" + postid + '\'' +
                ", dayEnd='" + dayEnd + '\'' +
                ", dayStart='" + dayStart + '\'' +
                ", mainImg='" + mainImg + '\'' +
                ", progress=" + progress +
                ", subject='" + subject + '\'' +
                ", subject2='" + subject2 + '\'' +
                ", subject3='" + subject3 + '\'' +
                '}';
    }
}
