package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for register, serialized by Gson as "email" and "password".
 */
public class EmailPassword {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("password")
    private String password;

    public EmailPassword(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
