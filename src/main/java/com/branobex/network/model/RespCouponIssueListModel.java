package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the user's coupon list. data is the HTML page that shows the coupons.
 */
public class RespCouponIssueListModel extends RespBaseModel {

    @SerializedName("data")
    public String data;
}
