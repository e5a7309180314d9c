package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.BookmarkInfo;

/**
 * Response of a bookmark set or unset; data carries the new state.
 */
public class RespBookmarkModel extends RespBaseModel {

    @SerializedName("data")
    public BookmarkInfo data;
}
