package com.branobex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A diagnosis result shared as a note: the JSON that a viewType 2 post carries in its data. Its
 * keys are those of DiagConsultModel.
 */
public class SkinNoteResultInfo {

    @SerializedName("maxLevel")
    public int maxLevel;
    @SerializedName("poresLevel")
    public int poresLevel;
    @SerializedName("melanLevel")
    public int melanLevel;
    @SerializedName("summary")
    public String summary;
    @SerializedName("diagText0")
    public String diagText0;
    @SerializedName("diagSubj1")
    public String diagSubj1;
    @SerializedName("diagText1")
    public String diagText1;
    @SerializedName("diagSubj2")
    public String diagSubj2;
    @SerializedName("diagText2")
    public String diagText2;
    @SerializedName("recommList")
    public List<RecommInfo> recommList;

    /**
     * A recommended product of the result.
     */
    public static class RecommInfo {
        @SerializedName("name")
        public String name;
        @SerializedName("img")
        public String img;
    }
}
