package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a Facebook access token. Facebook's servers cannot be reached here, so the token
 * carries the signed-in user's profile (id, name, token_for_business) that the Graph API stand-in
 * answers from. Nobody is signed in until a test calls setCurrentAccessToken.
 */
public class AccessToken {
    private static AccessToken sCurrent;

    private final String mUserId;
    private final String mName;
    private final String mTokenForBusiness;
    private final Set<String> mPermissions;

    public AccessToken(String userId, String name, String tokenForBusiness, Collection<String> permissions) {
        mUserId = userId;
        mName = name;
        mTokenForBusiness = tokenForBusiness;
        mPermissions = new HashSet<String>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /**
     * Stand-in tokens do not expire.
     */
    public boolean isExpired() {
        // Always false here, unlike Facebook, which checks the token's expiry.
        return false;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public String getUserId() {
        return mUserId;
    }

    String getName() {
        return mName;
    }

    String getTokenForBusiness() {
        return mTokenForBusiness;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + mUserId + " permissions:" + mPermissions + "}";
    }
}
