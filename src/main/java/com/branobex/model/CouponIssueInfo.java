/*
 * Holds a result code and message from a JSON response, filled by Gson through @SerializedName.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

public class CouponIssueInfo{


    @SerializedName("resultCode")
    public String resultCode;

    @SerializedName("resultMsg")
    public String resultMsg;

}
