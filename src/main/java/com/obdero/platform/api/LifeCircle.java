/*
 * Declares the activity lifecycle callbacks that the manager and every module implement, so the
 * host activity forwards each Android callback once to the manager, which passes it on to its
 * modules. init must come first because it supplies the activity and, in the manager, builds the
 * module list the other callbacks loop over.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface LifeCircle {
	
	public void init(Activity activity);
	public void onCreate(Bundle savedInstanceState);
	public void onNewIntent(Intent intent);
	public void onWindowFocusChanged(boolean hasFocus);
	public void onPause();
	public void onResume();
	public void onStart();
	public void onRestart();
	public void onStop();
	public void onSaveInstanceState(Bundle outState);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	public void onDestroy();
	public void onConfigurationChanged(Configuration newConfig);
}
