/*
 * Holds the user's own profile exactly as Gson reads it from JSON, with no behaviour beyond
 * toString. Every int field reads 0 when its key is missing, so for gender, the birth fields and
 * both code fields an absent value and a real 0 look the same.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's own information, stored by PrefUtil.setUserInfo. emailAllowed is boxed and stays null
 * when the JSON omits it.
 */
public class UserMyInfoModel {

    @SerializedName("userInfoId")
    public int userInfoId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("profilepath")
    public String profilepath;
    @SerializedName("statusmsg")
    public String statusmsg;
    @SerializedName("email")
    public String email;
    /**
     * Test for null before using it as a boolean, since unboxing a null Boolean throws
     * NullPointerException.
     */
    @SerializedName("emailAllowed")
    public Boolean emailAllowed;
    @SerializedName("gender")
    public int gender;
    @SerializedName("birthType")
    public int birthType;
    @SerializedName("birthYear")
    public int birthYear;
    @SerializedName("birthMonth")
    public int birthMonth;
    @SerializedName("birthDay")
    public int birthDay;
    @SerializedName("jusoCode0")
    public int jusoCode0;
    @SerializedName("jusoName0")
    public String jusoName0;
    @SerializedName("jusoCode1")
    public int jusoCode1;
    @SerializedName("jusoName1")
    public String jusoName1;

    @Override
    public String toString() {
        // Prints all fields; a missing emailAllowed shows as null and a missing string as null in
        // quotes.
        return "UserMyInfoModel{" +
                "userInfoId=" + userInfoId +
                ", nickname='" + nickname + '\'' +
                ", profilepath='" + profilepath + '\'' +
                ", statusmsg='" + statusmsg + '\'' +
                ", email='" + email + '\'' +
                ", emailAllowed=" + emailAllowed +
                ", gender=" + gender +
                ", birthType=" + birthType +
                ", birthYear=" + birthYear +
                ", birthMonth=" + birthMonth +
                ", birthDay=" + birthDay +
                ", jusoCode0=" + jusoCode0 +
                ", jusoName0='" + jusoName0 + '\'' +
                ", jusoCode1=" + jusoCode1 +
                ", jusoName1='" + jusoName1 + '\'' +
                '}';
    }
}
