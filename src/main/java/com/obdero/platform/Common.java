/*
 * Handles platform calls for this module. onCallgetSoFileMd5 returns Util.getFileMD5 of
 * libil2cpp.so, found in the lib folder of the app data directory, which is the parent of
 * getFilesDir().
 */
package com.obdero.platform;

import android.app.Activity;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.Util;

import java.io.File;

public class Common extends Module {
	public static Module getModule(){
		return new Common();
	}

	@Override
	public void init (Activity activity) {
		super.init(activity);

	}

	public String onCallsetNotificationTag(Request req){
		return "";
	}

	public String onCalldeleteNotificationTag(Request req){
		return "";
	}

	public String onCallgetSoFileMd5(Request req){
		String filepath=mActivity.getFilesDir().getParent()+"/lib/libil2cpp.so";
		File file = new File(filepath);
		return Util.getFileMD5(file);
	}
}
