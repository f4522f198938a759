package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook game request dialog: show starts the request screen for a result,
 * and its answer reaches the registered callback through CallbackManager.onActivityResult
 * (RESULT_OK: sent, with the recipients in EXTRA_RECIPIENTS; anything else: cancelled).
 */
public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RECIPIENTS = "to";
    public static final int REQUEST_CODE = 0xFB03;

    private final Activity mActivity;

    public static class Result {
        private final List<String> mRecipients;

        Result(List<String> recipients) {
            mRecipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result other than RESULT_OK counts as a cancel here, so onError is never
                // called, unlike the SDK, which reports dialog errors through it.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> to = data == null ? null : data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                    callback.onSuccess(new Result(to == null ? new ArrayList<String>() : to));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        // Only the message goes into the intent; the SDK dialog also carries the recipients,
        // action type and object id.
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra(EXTRA_MESSAGE, content.message);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
