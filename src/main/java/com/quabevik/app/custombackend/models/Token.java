/*
 * Anything that can supply an access token string.
 */
package com.quabevik.app.custombackend.models;

public interface Token {
    String getAccessToken();
}
