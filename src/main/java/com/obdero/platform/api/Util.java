/*
 * Static helpers for the platform layer: a toast posted on the UI thread, lenient number parsing
 * with defaults, reading an asset into one string, parsing "key=value|key=value" strings into a
 * map, and an MD5 hash of a file.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Util {
	public static void showToast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(activity, text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//从输入字符中拿到数字，失败则返回定义值
	public static int getIntFromString(String input,int defaultValue){
		int retVal =  defaultValue;
		try {
			if (input != null) {
				retVal = Integer.parseInt(input);
			}
		} catch (Exception e) {
		}
		return retVal;
	}
	
	public static float getFloatFromString(String input,float defaultValue){
		float retVal =  defaultValue;
		try {
			if (input != null) {
				retVal = Float.parseFloat(input);
			}
		} catch (Exception e) {
		}
		return retVal;
	}
	
	/**
	 * Lines are joined directly because readLine strips line breaks, so the result has none; any
	 * read error returns null rather than "".
	 */
	public static String readFromAssets(String key, Activity activity) {
		String str = "";
		try {
			InputStreamReader reader = new InputStreamReader(activity
					.getResources().getAssets().open(key));
			BufferedReader bufReader = new BufferedReader(reader);
			String line = "";
			while (line != null) {
				line = bufReader.readLine();
				if (line != null) {
					str += line;
				}
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return str;
	}
	
	/**
	 * Splits on '|' and cuts each piece at its first '='. A piece without '=', or starting with
	 * it, is skipped, and so is "k=" because split drops trailing empty strings. A later duplicate
	 * key overwrites an earlier one. Example: "Uid=7|sig=a=b|x" gives Uid=7 and sig=a=b.
	 */
	public static Map<String, String> getInfoMap(String info){
		Map<String, String> map = new HashMap<String, String>();
		if(info == null){
			return map;
		}
		
		String[] infos = info.split("\\|");
		for (int i = 0; i < infos.length; i++) {
			int index = infos[i].indexOf("=");
			if(index > 0){
				String[] ss = infos[i].split("=");
				if (ss != null && ss.length>=2 && ss[0]!=null) {
					try {
						String key = ss[0];
						String value = infos[i].substring(index+1);
						map.put(ss[0], value);
						Log.d("Util", "["+key+"] " + value);
					} catch (Exception e) {}
				}
			}
		}
		
		return map;
	}

	/**
	 * Lower-case hex MD5 of the file's bytes; "" when the file cannot be read.
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			// Signum 1 keeps the digest positive, and %032x restores the leading zeros that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
