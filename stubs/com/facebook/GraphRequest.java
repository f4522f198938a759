package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Graph API request. The only node it knows is the token owner's own ("me"),
 * whose fields id, name and token_for_business come from the access token; anything else is an
 * error. The answer arrives on the main thread.
 */
public class GraphRequest {
    private static final String DEFAULT_FIELDS = "id,name";

    private final AccessToken mToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /**
     * The method argument is not used here; the SDK sends the request with it.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        mToken = token;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Unlike the SDK, whose executeAsync sends the request to the Graph API over the network and
     * returns a GraphRequestAsyncTask, this stub builds the answer from the token and returns
     * nothing.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        if (mToken == null) {
            return new GraphResponse(null, new FacebookException("An active access token must be used"));
        }
        if (!"me".equals(mGraphPath.replace("/", ""))) {
            return new GraphResponse(null, new FacebookException("Unknown path " + mGraphPath));
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : mParameters.getString("fields", DEFAULT_FIELDS).split(",")) {
                if ("id".equals(field)) {
                    me.put(field, mToken.getUserId());
                } else if ("name".equals(field)) {
                    me.put(field, mToken.getName());
                } else if ("token_for_business".equals(field)) {
                    me.put(field, mToken.getTokenForBusiness());
                } else {
                    return new GraphResponse(null, new FacebookException("Unknown field " + field));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
