package com.branobex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Push consent stored on the server for this device's push token.
 */
public class TokenStateInfo {

    @SerializedName("allowed")
    public boolean allowed;
    @SerializedName("marketingAllowed")
    public boolean marketingAllowed;
}
