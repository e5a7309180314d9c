/*
 * Gson fills the shared header and the consent flags from "data".
 */
package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.TokenStateInfo;

/**
 * Response of the push token state.
 */
public class RespTokenStateInfoModel extends RespBaseModel {

    @SerializedName("data")
    public TokenStateInfo data;

    /**
     * Null when the response has no "data" key.
     */
    public TokenStateInfo getData() {
        return data;
    }
}
