package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook share dialog: show starts the share screen for a result, and its
 * answer reaches the registered callback through CallbackManager.onActivityResult (RESULT_OK:
 * shared, with the post id in EXTRA_POST_ID; anything else: cancelled).
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_POST_ID = "postId";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * True only for ShareLinkContent; the SDK also accepts photo, video and other content types
     * when the dialog can show them.
     */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        // Only the content URL goes into the intent; the title, description and image URL are
        // dropped, unlike in the SDK dialog.
        intent.putExtra(EXTRA_LINK, String.valueOf(content.contentUrl));
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
