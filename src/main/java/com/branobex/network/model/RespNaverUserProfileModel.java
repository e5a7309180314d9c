package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Naver profile (GET v1/nid/me). Naver's own shape, without the service header:
 * {"resultcode":..,"message":..,"response":{"id":..,...}}. Only the user id is read.
 */
public class RespNaverUserProfileModel {

    @SerializedName("response")
    public Profile response;

    public static class Profile {
        @SerializedName("id")
        public String id;
    }
}
