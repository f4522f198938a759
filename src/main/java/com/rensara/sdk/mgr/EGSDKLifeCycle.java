package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game activity's callbacks that the SDK needs passed on to it.
 */
public interface EGSDKLifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onStop();

    void onStart();

    /**
     * requestCode is the one given when that screen was started for a result.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle savedInstanceState);
}
