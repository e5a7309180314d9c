package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response whose data is a list of strings (e.g. note tags).
 */
public class RespStringListModel extends RespBaseModel {

    @SerializedName("data")
    public List<String> data;
}
