package com.branobex.network.model.home;

import com.google.gson.annotations.SerializedName;

/**
 * An event banner of the home screen. A banner without shareUrl does not open anything.
 */
public class RespHomeEventModel {

    @SerializedName("subject")
    public String subject;
    @SerializedName("mainImg")
    public String mainImg;
    @SerializedName("shareUrl")
    public String shareUrl;

    @Override
    public String toString() {
        return "RespHomeEventModel{" +
                "subject='" + subject + '\'' +
                ", mainImg='" + mainImg + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                '}';
    }
}
