/*
 * Extends the Unity player activity so that lifecycle, result, focus, intent and permission
 * callbacks run the superclass first and are then passed to the PlatformMgr singleton. onCreate
 * builds a Native module, initialises it with this activity and registers it with PlatformMgr
 * before forwarding onCreate, so the module is already added when the saved state is passed on.
 * Low-memory warnings go to the Unity object GameRoot instead of PlatformMgr. Configuration
 * changes and key events are left to the superclass alone.
 */
package com.obdero.hero3d;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obdero.platform.Native;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.PlatformMgr;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

public class WaterUnityPlayerActivity extends UnityPlayerActivity {

    private String TAG = "GameActivity--";

    private Module mNativeModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println(TAG + "onCreate");

        // The module is named and initialised with this activity before it is handed to
        // PlatformMgr.
        mNativeModule = new Native();
        mNativeModule.mName = "Native";
        mNativeModule.init(this);

        // Order kept here: init with this activity, enable Java native calls, add the module, then
        // forward onCreate with the saved state.
        PlatformMgr.getInstance().init(this);
        PlatformMgr.getInstance().setJavaNativeEnabled(true);
        PlatformMgr.getInstance().addModule(mNativeModule);
        PlatformMgr.getInstance().onCreate(savedInstanceState);

        // Crash reporting gets the application context, which outlives this activity, and starts
        // only after platform setup.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformMgr.getInstance().onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformMgr.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformMgr.getInstance().onResume();
    }

    public void onStart() {
        super.onStart();
        PlatformMgr.getInstance().onStart();
    }

    public void onRestart() {
        super.onRestart();
        PlatformMgr.getInstance().onRestart();
    }

    public void onStop() {
        super.onStop();
        PlatformMgr.getInstance().onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatformMgr.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Configuration changes are not passed to PlatformMgr.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PlatformMgr.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformMgr.getInstance().onNewIntent(intent);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Sends an empty argument to the method applicationDidReceiveMemoryWarning on the Unity
        // object GameRoot; PlatformMgr is not told of low memory.
        UnityPlayer.UnitySendMessage("GameRoot", "applicationDidReceiveMemoryWarning", "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PlatformMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
