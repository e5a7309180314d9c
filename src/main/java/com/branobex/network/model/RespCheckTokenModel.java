package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.CheckTokenInfo;

/**
 * Response of the login token validation.
 */
public class RespCheckTokenModel extends RespBaseModel {

    @SerializedName("data")
    public CheckTokenInfo data;
}
