/*
 * Gson fills header through RespBaseModel and the comment from the "data" key.
 */
package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.CommentInfo;

/**
 * Response of an added comment.
 */
public class RespCommentModel extends RespBaseModel {

    @SerializedName("data")
    public CommentInfo data;
}
