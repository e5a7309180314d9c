/*
 * Gson-only holder for a post group: ids, a subject, int type codes and a related list of
 * PostInfo. It has no toString, so printing it shows Object's default class-and-hash text.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostGrpInfo {

    @SerializedName("id")
    public int id;
    @SerializedName("userInfoId")
    public int userInfoId;
    @SerializedName("subject")
    public String subject;
    @SerializedName("postType")
    public int postType;
    @SerializedName("state")
    public int state;
    @SerializedName("viewType")
    public int viewType;
    @SerializedName("featType")
    public int featType;
    @SerializedName("relPostList")
    public List<PostInfo> relPostList;

}
