package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook app invite dialog: show starts the invite screen.
 */
public class AppInviteDialog {
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    public static final String EXTRA_APPLINK_URL = "applinkUrl";

    /**
     * Always true here; the SDK checks whether the invite dialog can be shown.
     */
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(ACTION_APP_INVITE);
        intent.putExtra(EXTRA_APPLINK_URL, content.applinkUrl);
        activity.startActivity(intent);
    }
}
