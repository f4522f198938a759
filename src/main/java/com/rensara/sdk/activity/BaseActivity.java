/*
 * Base for the SDK's activities; on destroy it calls EGTurAsyncTask.handlerRemove before handing
 * teardown to the framework.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.utils.EGTurAsyncTask;

public class BaseActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		EGTurAsyncTask.handlerRemove();
		super.onDestroy();
	}
}
