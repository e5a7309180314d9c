/*
 * Gson fills the shared header and a list of post cards from "data".
 */
package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.network.model.home.RespHomePostDataModel;

import java.util.List;

/**
 * Response of the posts recommended after a diagnosis.
 */
public class RespDiagRecommListModel extends RespBaseModel {

    @SerializedName("data")
    public List<RespHomePostDataModel> data;

    /**
     * Returns the field itself, so it is null when "data" was absent.
     */
    public List<RespHomePostDataModel> getData() {
        return data;
    }
}
