package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.UserMyInfoModel;

/**
 * Response of the user's own information, also returned by its updates.
 */
public class RespUserMyInfoModel extends RespBaseModel {

    @SerializedName("data")
    public UserMyInfoModel data;
}
