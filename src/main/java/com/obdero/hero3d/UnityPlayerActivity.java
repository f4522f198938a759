package com.obdero.hero3d;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player view; WaterUnityPlayerActivity extends it, so the app starts here.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Protected so subclasses such as WaterUnityPlayerActivity reach the same player.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus on the player view lets key events reach it.
        mUnityPlayer.requestFocus();
    }
}
