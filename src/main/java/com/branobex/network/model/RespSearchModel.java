package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.SearchInfo;

/**
 * Response of the search start page: popular tags and posts.
 */
public class RespSearchModel extends RespBaseModel {

    @SerializedName("data")
    public SearchInfo data;
}
