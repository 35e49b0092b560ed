/*
 * Request body for the Facebook login call; Gson writes the Facebook token under the JSON key
 * "token".
 */
package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FacebookAccessToken {

    @Expose
    @SerializedName("token")
    private String token;

    public FacebookAccessToken() {
    }

    public FacebookAccessToken(String token) {
        this.token = token;
    }
}
