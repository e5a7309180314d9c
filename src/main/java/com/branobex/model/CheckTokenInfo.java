/*
 * Holds three boolean flags from a JSON response, mapped by Gson via @SerializedName; any key
 * missing from the JSON leaves its flag false, the Java default. toString prints all three.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

public class CheckTokenInfo {

    @SerializedName("needLogin")
    public boolean needLogin;

    @SerializedName("needRefresh")
    public boolean needRefresh;

    @SerializedName("nologin")
    public boolean nologin;


    @Override
    public String toString() {
        return "CheckTokenInfo{"                           +
                "needLogin=" + needLogin                   +
                ", needRefresh=" + needRefresh             +
                ", nologin=" + nologin                     +
                '}';
    }
}
