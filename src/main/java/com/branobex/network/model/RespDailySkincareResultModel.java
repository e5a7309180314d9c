package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.DailySkincareResultInfo;

/**
 * Response of the daily skincare answers.
 */
public class RespDailySkincareResultModel extends RespBaseModel {

    @SerializedName("data")
    public DailySkincareResultInfo data;
}
