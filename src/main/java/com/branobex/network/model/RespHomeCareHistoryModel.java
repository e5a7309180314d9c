package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.HomeCareProgramHistoryInfo;

import java.util.List;

/**
 * Response of the user's home care program history, one page.
 */
public class RespHomeCareHistoryModel extends RespBaseModel {

    @SerializedName("data")
    public List<HomeCareProgramHistoryInfo> data;
}
