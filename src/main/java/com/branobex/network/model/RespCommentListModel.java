package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.CommentInfo;

import java.util.List;

/**
 * Response of a post's comment list, one page.
 */
public class RespCommentListModel extends RespBaseModel {

    @SerializedName("data")
    public List<CommentInfo> data;
}
