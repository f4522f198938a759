package com.rensara.sdk.basegameutils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rensara.utils.UiUtil;

/**
 * Google Play Games sign-in helpers for EGSDKImpl.
 */
public class BaseGameUtils {

    /**
     * Starts the result's resolution (the sign-in screen) when it has one and returns true; else
     * shows the fallback message and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {
        // Without a resolution nothing can be started, so only the fallback message is left.
        if (result.hasResolution()) {
            try {
                // The sign-in screen's answer arrives in the activity's onActivityResult with
                // requestCode.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not start: try connecting again.
                client.connect();
                // This path shows no message to the user.
                return false;
            }
        }
        UiUtil.showToast(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Shows the error for a sign-in screen that did not end with RESULT_OK.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode,
                                               int errorDescriptionStringId) {
        // Only the string id decides the message shown.
        UiUtil.showToast(activity, errorDescriptionStringId);
    }
}
