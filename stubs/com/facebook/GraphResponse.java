package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Graph API answer: the object, or the error.
 */
public class GraphResponse {
    private final JSONObject mObject;
    private final FacebookException mError;

    GraphResponse(JSONObject object, FacebookException error) {
        mObject = object;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }

    /**
     * A FacebookException here, where the SDK returns a FacebookRequestError.
     */
    public FacebookException getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response: object:" + mObject + ", error:" + (mError == null ? null : mError.getMessage()) + "}";
    }
}
