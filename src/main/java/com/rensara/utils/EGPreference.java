/*
 * Stores SDK string settings in the app's private SharedPreferences, with a plain key=value file
 * on external storage as a second source. Reads look in that file first when storage is mounted
 * and fall back to SharedPreferences. Writes go only to SharedPreferences, after first removing
 * the key from the file. The int helpers wrap the string ones, and clearPrefs empties both stores.
 * The file is always rewritten whole from a map through writePrefsToSdcard.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EGPreference {
    private static final String TAG = "EGSDK.Pref";

    public static String EG_PREF_LOGIN_DIRECTLY = "login_directly";
    public static String EG_PREF_NAME = "eg_account";
    public static String EG_PREF_OLDPWD = "eg_oldPwd";
    public static String EG_PREF_NEWPWD = "eg_newPwd";

    public static String EG_PREF_TYPE = "eg_type";
    public static String EG_PREF_REMEMBER_PWD = "remember_pwd"; // 记住密码
    public static String EG_PREF_PWD_LEN = "pwd_len";
    public static String EG_PREF_LOGIN_TYPE = "login_type";
    public static String EG_PREF_ISBINDED = "isbinged";// 是否绑定
    //sharedpref
    private static String EG_SDK_PREF_TAG = "com.mngo.sdk.acc2";
    /**
     * Appended to the external storage root, followed by EG_SDK_SDCARD_FILE, to form the path of
     * the key file.
     */
    private static String EG_SDK_SDCARD_DIR = "/com.mngo.sdk2";
    private static String EG_SDK_SDCARD_FILE = "/acc";
    public static String EG_SDK_ISFIRST = "isfirst";
    public static String EG_SDK_DEVICEREG = "devicereg";
    public static String EG_SDK_DEVICEID = "deviceid";

    private static void logDbg(String s) {
        EGUtil.log(TAG, s);
    }

    /**
     * An empty string, which readString returns for a key found nowhere, gives def without
     * parsing; other text goes to EGUtil.getIntFromString with def as its fallback.
     */
    public static int readInt(Context ctx, String key, int def) {
        String sv = EGPreference.readString(ctx, key);
        if (null != sv && sv.length() > 0) {
            return EGUtil.getIntFromString(sv, def);
        }
        return def;
    }

    //read pref
    public static String readString(Context ctx, String key) {
        // The file wins over SharedPreferences, so a key present in both returns the file value.
        // When storage is not mounted, the file lacks the key, or it cannot be read, the private
        // prefs answer, with "" rather than null for a missing key.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Map<String, String> prefs = readPrefsFromSdcard();
            if (null != prefs && prefs.containsKey(key)) {
                String v = prefs.get(key);
                logDbg("readString from sdcard:" + key);
                return v;
            }
        }
        SharedPreferences pref = ctx.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        String v = pref.getString(key, "");
        logDbg("readString from data:" + key);
        return v;
    }

    //write pref
    public static boolean saveInt(Context ctx, String key, int value) {
        return saveString(ctx, key, String.valueOf(value));
    }

    //write pref: only to the app's private prefs; a value an earlier version left on the
    //sdcard, where other apps can read it, is taken off it so that reads find the new one
    public static boolean saveString(Context ctx, String key, String value) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Map<String, String> prefs = readPrefsFromSdcard();
            // remove returns the old value, so the file is rewritten only when it actually held
            // the key. The method's return value reflects only the commit, not whether the file
            // rewrite succeeded.
            if (null != prefs && null != prefs.remove(key)) {
                writePrefsToSdcard(prefs);
                logDbg("saveString off sdcard:" + key);
            }
        }
        SharedPreferences pref = ctx.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        logDbg("saveString to data:" + key);
        return pref.edit().putString(key, value).commit();
    }

    //clear pref
    public static boolean clearPrefs(Context ctx) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file is emptied rather than deleted, so a later readPrefsFromSdcard sees zero
            // bytes and returns null.
            clearPrefsOfSdcard();
        }
        SharedPreferences pref = ctx.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        logDbg("clearPrefs sharedpref");
        return pref.edit().clear().commit();
    }

    //read prefs
    private static Map<String, String> readPrefsFromSdcard() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + EG_SDK_SDCARD_DIR + EG_SDK_SDCARD_FILE;
        File f = new File(path);
        if (!f.exists())
            return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // The buffer is sized from available(); an empty file, as clearPrefsOfSdcard leaves
            // it, returns null here.
            int len = fis.available();
            if (len <= 0)
                return null;
            byte[] data = new byte[len + 1];
            len = fis.read(data);
            if (len <= 0)
                return null;
            // The bytes are decoded with the platform charset and split into a map by
            // EGUtil.getKeyValueMap. Any read error is printed and treated as if there were no
            // file.
            return EGUtil.getKeyValueMap(new String(data));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeInputStream(fis);
        }
        return null;
    }

    //save prefs
    private static boolean clearPrefsOfSdcard() {
        return writePrefsToSdcard(new HashMap<String, String>());
    }

    //save prefs
    private static boolean writePrefsToSdcard(Map<String, String> prefs) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + EG_SDK_SDCARD_DIR;
        File f = new File(path);
        // mkdir creates only the last directory level, so if its parent is missing the second
        // exists check returns false and nothing is written.
        if (!f.exists())
            f.mkdir();

        if (!f.exists())
            return false;
        f = new File(f.getAbsolutePath() + EG_SDK_SDCARD_FILE);

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so the given map replaces all earlier contents.
            // For example, {a=1, b=2} is written as "a=1|b=2|" in the map's iteration order.
            fos = new FileOutputStream(f);
            if (null != fos) {
                Iterator<String> iter = prefs.keySet().iterator();
                StringBuilder sb = new StringBuilder();
                while (iter.hasNext()) {
                    String k = iter.next();
                    sb.append(k + "=" + prefs.get(k) + '|');
                }
                fos.write(sb.toString().getBytes());
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeOutputStream(fos);
        }
        return true;
    }

}
