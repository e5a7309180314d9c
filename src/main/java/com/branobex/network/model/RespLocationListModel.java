package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.LocationInfo;

import java.util.List;

/**
 * Response of the regions under a region code.
 */
public class RespLocationListModel extends RespBaseModel {

    @SerializedName("data")
    public List<LocationInfo> data;
}
