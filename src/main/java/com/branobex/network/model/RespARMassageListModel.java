package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.ARMassageInfo;

import java.util.List;

/**
 * Response of the AR massage list.
 */
public class RespARMassageListModel extends RespBaseModel {

    @SerializedName("data")
    public List<ARMassageInfo> data;
}
