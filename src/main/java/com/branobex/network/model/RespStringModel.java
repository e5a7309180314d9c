package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response whose data is one string (e.g. the HTML of the terms, privacy or license page).
 */
public class RespStringModel extends RespBaseModel {

    @SerializedName("data")
    public String data;
}
