package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.BookmarkInfo;

import java.util.List;

/**
 * Response of the user's bookmark list, one page.
 */
public class RespBookmarkListModel extends RespBaseModel {

    @SerializedName("data")
    public List<BookmarkInfo> data;
}
