package com.branobex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search start page: the popular tags and a group of popular posts.
 */
public class SearchInfo {

    @SerializedName("taglist")
    public List<String> taglist;
    @SerializedName("postGrp")
    public PostGrpInfo postGrp;
}
