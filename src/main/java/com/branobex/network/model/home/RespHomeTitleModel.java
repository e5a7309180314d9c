package com.branobex.network.model.home;

import com.google.gson.annotations.SerializedName;

/**
 * Title texts of a home group. The "WELCOME" group shows title1, title2 and subTitle in one line
 * with title1 in bold; other groups show title1, and "SKIN_DIAG" also title2.
 */
public class RespHomeTitleModel {

    @SerializedName("title1")
    public String title1;
    @SerializedName("title2")
    public String title2;
    @SerializedName("subTitle")
    public String subTitle;

    @Override
    public String toString() {
        return "RespHomeTitleModel{" +
                "title1='" + title1 + '\'' +
                ", title2='" + title2 + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }
}
