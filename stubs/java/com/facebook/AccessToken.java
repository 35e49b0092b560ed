package com.facebook;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's AccessToken. Facebook is a sign-in service that can't be had
 * here and there is no real sign-in: the current token stands for a pretend signed-in user, made
 * once per process.
 */
public final class AccessToken {
    private static final AccessToken current = new AccessToken("stand-in-" + UUID.randomUUID());
    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public String getToken() {
        return token;
    }
}
