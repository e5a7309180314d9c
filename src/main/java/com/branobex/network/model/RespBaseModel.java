package com.branobex.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every server response: {"header":{"resultCode":..,"resultMessage":..},"data":..}.
 * Each Resp*Model adds its own data field. resultCode 0 means success.
 */
public class RespBaseModel {

    @SerializedName("header")
    public Header header;

    public static class Header {
        @SerializedName("resultCode")
        public int resultCode;
        @SerializedName("resultMessage")
        public String resultMessage;
    }
}
