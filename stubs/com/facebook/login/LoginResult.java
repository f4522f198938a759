package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for a successful Facebook login.
 */
public class LoginResult {
    /**
     * Holds only the token; the SDK's result also lists granted and denied permissions.
     */
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
