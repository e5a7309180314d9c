package com.branobex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One diagnosis question. key names the answer it fills (e.g. "qskinTroubleN1").
 */
public class SkinQuestionModel {

    @SerializedName("type")
    public int type;
    @SerializedName("key")
    public String key;
    @SerializedName("question")
    public String question;

    @Override
    public String toString() {
        return "SkinQuestionModel{" +
                "type=" + type +
                ", key='" + key + '\'' +
                ", question='" + question + '\'' +
                '}';
    }
}
