/*
 * Bridges a web page's file inputs to the system picker. Both paths store the page's callback on
 * the Center activity and start a picker for a result. Newer WebViews call onShowFileChooser and
 * older ones call openFileChooser, each with its own request code, so Center can tell which stored
 * callback to answer.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

/**
 * The user centre's file chooser: it keeps the page's callback on Center and starts the picker
 * with the request code that Center.onActivityResult answers.
 */
public class EGWebChromeClient extends WebChromeClient {
    private final Activity mActivity;
    private final int mFileChooserRequestCode;
    private final int mSelectFileRequestCode;

    public EGWebChromeClient(Activity activity, int fileChooserRequestCode, int selectFileRequestCode) {
        mActivity = activity;
        mFileChooserRequestCode = fileChooserRequestCode;
        mSelectFileRequestCode = selectFileRequestCode;
    }

    /**
     * Android 5.0 and later.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Center center = (Center) mActivity;
        // A callback that is still pending is answered with null first, so the page's earlier file
        // input is not left waiting.
        if (center.uploadMessage != null) {
            center.uploadMessage.onReceiveValue(null);
        }
        center.uploadMessage = filePathCallback;
        try {
            mActivity.startActivityForResult(fileChooserParams.createIntent(), mSelectFileRequestCode);
        } catch (ActivityNotFoundException e) {
            // With no app to pick files, the stored callback is dropped, and returning false tells
            // the WebView this client did not handle the request.
            center.uploadMessage = null;
            return false;
        }
        return true;
    }

    /**
     * Called by WebViews before Android 5.0.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        ((Center) mActivity).mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any file type is accepted, because acceptType and capture are not used.
        intent.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, null), mFileChooserRequestCode);
    }
}
