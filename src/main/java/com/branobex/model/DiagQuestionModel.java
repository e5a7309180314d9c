/*
 * Gson target for two lists of SkinQuestionModel. The field names differ from the JSON keys
 * skinTroubleList and skinQuestionList, so only the annotations bind them. toString prints both
 * lists on separate lines.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import static com.branobex.Skin10Constants.NEW_LINE;

public class DiagQuestionModel {

    @SerializedName("skinTroubleList")
    public List<SkinQuestionModel> skinTrouble;
    @SerializedName("skinQuestionList")
    public List<SkinQuestionModel> skinQuestion;

    @Override
    public String toString() {
        return "DiagQuestionModel{" + NEW_LINE +
                "skinTrouleList=" + skinTrouble + NEW_LINE +
                ", skinQuestionList=" + skinQuestion + NEW_LINE +
                '}';
    }
}
