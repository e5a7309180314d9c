package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response whose data is one number. For shares, a finished massage and an uploaded note it is
 * the popup type of the coupon to offer, 0 for none. data is null when the response carries none.
 */
public class RespIntModel extends RespBaseModel {

    @SerializedName("data")
    public Integer data;

    public Integer getData() {
        return data;
    }
}
