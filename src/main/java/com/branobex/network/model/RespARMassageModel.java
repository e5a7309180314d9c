package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.ARMassageInfo;

/**
 * Response of one AR massage with its gestures.
 */
public class RespARMassageModel extends RespBaseModel {

    @SerializedName("data")
    public ARMassageInfo data;
}
