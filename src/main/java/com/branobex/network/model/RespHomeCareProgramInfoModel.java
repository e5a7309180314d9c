package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.HomeCareProgramInfo;

/**
 * Response of the user's progress in one home care program. data is null when the user has not joined it.
 */
public class RespHomeCareProgramInfoModel extends RespBaseModel {

    @SerializedName("data")
    public HomeCareProgramInfo data;
}
