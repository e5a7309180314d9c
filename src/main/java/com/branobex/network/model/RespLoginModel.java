package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.LoginModel;

/**
 * Response of sign-up, login, guest token and token refresh.
 */
public class RespLoginModel extends RespBaseModel {

    @SerializedName("data")
    public LoginModel data;
}
