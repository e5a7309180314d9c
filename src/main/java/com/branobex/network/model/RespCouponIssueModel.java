package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.CouponIssueInfo;

/**
 * Response of a coupon issue request. Success needs header resultCode 0 and data resultCode "S001".
 */
public class RespCouponIssueModel extends RespBaseModel {

    @SerializedName("data")
    public CouponIssueInfo data;
}
