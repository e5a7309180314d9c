package com.branobex.network.model.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of the home screen. groupType ("WELCOME", "INTRO", "SKIN_DIAG", "SKIN_GUIDE",
 * "RECOMMAND", "COMMUNITY", "BEAUTY", "EVENT") tells which of the other fields it fills.
 */
public class RespHomeDataGroupModel {

    @SerializedName("groupType")
    public String groupType;
    @SerializedName("titleData")
    public RespHomeTitleModel titleData;
    @SerializedName("intro")
    public Intro intro;
    @SerializedName("skinGuide")
    public SkinGuide skinGuide;
    @SerializedName("recommandList")
    public List<RespHomePostDataModel> recommandList;
    @SerializedName("communityList")
    public List<RespHomeCommunityModel> communityList;
    @SerializedName("beautyList")
    public List<RespHomePostDataModel> beautyList;
    @SerializedName("eventList")
    public List<RespHomeEventModel> eventList;

    /**
     * The intro video of the "INTRO" group.
     */
    public static class Intro {
        @SerializedName("videoUrl")
        public String videoUrl;
    }

    /**
     * The user's diagnosis state in the "SKIN_GUIDE" group: "NO_LOGIN", "NOT_YET" or "DONE".
     */
    public static class SkinGuide {
        @SerializedName("type")
        public String type;
    }

    @Override
    public String toString() {
        return "RespHomeDataGroupModel{" +
                "groupType='" + groupType + '\'' +
                ", titleData=" + titleData +
                ", recommandList=" + recommandList +
                ", communityList=" + communityList +
                ", beautyList=" + beautyList +
                ", eventList=" + eventList +
                '}';
    }
}
