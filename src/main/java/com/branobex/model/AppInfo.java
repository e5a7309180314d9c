/*
 * Holds three Play Store fields from a JSON response (a number, a version string and a URL),
 * filled by Gson through @SerializedName; toString formats them for logging.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo {


    @SerializedName("playstore_num")
    public int playstore_num;

    @SerializedName("playstore_ver")
    public String playstore_ver;

    @SerializedName("playstore_url")
    public String playstore_url;

    @Override
    public String toString() {
        return "AppInfoInner{"                      +
                "playstore_num=" + playstore_num    +
                ", playstore_ver='" + playstore_ver + '\'' +
                ", playstore_url='" + playstore_url + '\'' +
                '}';
    }

}
