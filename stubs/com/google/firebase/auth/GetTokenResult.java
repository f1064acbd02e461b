package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.GetTokenResult: a token and when it expires.
 */
public class GetTokenResult {

    private final String token;
    private final long expirationTimestamp;

    GetTokenResult(String token, long expirationTimestamp) {
        this.token = token;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getToken() {
        return token;
    }

    /** In seconds since the epoch. */
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
