package com.branobex.network.model.home;

import com.google.gson.annotations.SerializedName;
import com.branobex.network.model.RespBaseModel;

import java.util.List;

/**
 * Response of the home screen: its groups in display order.
 */
public class RespHomeDataGroupOutlineModel extends RespBaseModel {

    @SerializedName("data")
    public List<RespHomeDataGroupModel> data;
}
