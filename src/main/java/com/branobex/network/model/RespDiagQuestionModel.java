/*
 * Gson fills the shared header through RespBaseModel and the questions from "data".
 */
package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;
import com.branobex.model.DiagQuestionModel;

/**
 * Response of the diagnosis questions.
 */
public class RespDiagQuestionModel extends RespBaseModel {

    @SerializedName("data")
    public DiagQuestionModel data;
}
