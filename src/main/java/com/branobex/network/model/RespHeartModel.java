package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.HeartInfo;

/**
 * Response of a heart set or unset; data carries the new state and count.
 */
public class RespHeartModel extends RespBaseModel {

    @SerializedName("data")
    public HeartInfo data;
}
