package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.PostInfo;

import java.util.List;

/**
 * Response of a post list, one page.
 */
public class RespPostListModel extends RespBaseModel {

    @SerializedName("data")
    public List<PostInfo> data;
}
