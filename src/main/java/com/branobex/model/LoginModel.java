/*
 * Gson-filled holder for a login count, a login type and a token string. toString prints all
 * three, with the token in full, under the label LoginModelInner.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

public class LoginModel {
    @SerializedName("loginCount")
    public int loginCount;
    @SerializedName("loginType")
    public int loginType;
    @SerializedName("token")
    public String token;

    @Override
    public String toString() {
        return "LoginModelInner{" +
                "loginCount=" + loginCount +
                ", loginType=" + loginType +
                ", token=" + token +
                '}';
    }
}
