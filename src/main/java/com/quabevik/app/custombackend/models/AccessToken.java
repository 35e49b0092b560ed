package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A backend access token, sent whole as the Authorization header. Login and register answer one;
 * WEAK_ACCESS_TOKEN is the app's built-in token for the calls made before login.
 */
public class AccessToken implements Token {

    public static final AccessToken WEAK_ACCESS_TOKEN = new AccessToken("weak-app-token");

    @Expose
    @SerializedName("token")
    private String token;

    public AccessToken() {
    }

    public AccessToken(String token) {
        this.token = token;
    }

    @Override
    public String getAccessToken() {
        return token;
    }
}
