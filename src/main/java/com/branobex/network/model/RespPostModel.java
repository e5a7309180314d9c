/*
 * Gson fills the shared header and one post from "data".
 */
package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.PostInfo;

/**
 * Response of one post.
 */
public class RespPostModel extends RespBaseModel {

    @SerializedName("data")
    public PostInfo data;
}
