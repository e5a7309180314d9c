package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.DiagConsultModel;

/**
 * Response of the diagnosis answers: the diagnosis result.
 */
public class RespDiagAnswerModel extends RespBaseModel {

    @SerializedName("data")
    public DiagConsultModel data;
}
