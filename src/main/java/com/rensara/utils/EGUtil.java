package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK helpers: logging, hashes and the request sign, device facts, the local store of server
 * params and order ids, and the checks of what the user typed.
 */
public class EGUtil {
    /**
     * One store for the params the server sends (param/confirm, google key) and the order ids.
     */
    private static final String PREF_NAME = "com.rensara.sdk.params";
    private static final String GOOGLE_STORE_PACKAGE = "com.android.vending";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with sign 1 reads the bytes as positive; the width 32 keeps leading
            // zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Java requires MD5 and UTF-8, so only a null text is expected to end here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the request params sorted by key, as "k1=v1&k2=v2"; params without a value are left
     * out.
     */
    public static String getMd5Sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so the sign is the same whatever the map's order.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            // The sign key itself is left out too. Example: {b=2, a=1, sign=x, c=null} signs
            // "a=1&b=2".
            if (e.getValue() == null || "sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    /**
     * The device's Android id; a text holding "CannotGetDeviceId" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty.
        if (TextUtils.isEmpty(id)) {
            return "CannotGetDeviceId";
        }
        return id;
    }

    public static String getLocalInfo() {
        return Build.MODEL;
    }

    /**
     * The locale in "zh-CN" form, or just the language when no country is set.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getIntFromString(String input, int defaultValue) {
        try {
            // Null, empty and non-numbers such as "12a" or "99999999999" all give defaultValue.
            return Integer.parseInt(input);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Parses the "k=v|k=v|" text EGPreference writes; a value keeps everything after its first
     * '=', and pieces without a key are skipped.
     */
    public static Map<String, String> getKeyValueMap(String text) {
        Map<String, String> map = new HashMap<String, String>();
        // A null text throws. split drops trailing empty pieces. Example: "a=1|b=x=y||=z|" gives
        // {a=1, b=x=y}.
        for (String piece : text.split("\\|")) {
            int index = piece.indexOf('=');
            // index > 0 skips pieces with no '=' and those that start with one.
            if (index > 0) {
                map.put(piece.substring(0, index), piece.substring(index + 1));
            }
        }
        return map;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void savePref(Activity activity, String key, String value) {
        // commit writes before returning, so the value is on disk even if the process ends next.
        prefs(activity).edit().putString(key, value).commit();
    }

    public static String getParam(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getOrderId(Context context, String key) {
        // "" when no order id was stored under the key.
        return prefs(context).getString(key, "");
    }

    public static void setOrderId(Context context, String key, String value) {
        // commit, for the same reason as in savePref.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Whether the Google Play Store app is installed.
     */
    public static boolean googleStoreExist(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(GOOGLE_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String getString(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, and getString(0) then throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static boolean lengthOk(String text) {
        // Counts UTF-16 chars, both ends inclusive: 3 and 30 pass, 2 and 31 fail.
        return text.length() >= 3 && text.length() <= 30;
    }

    /**
     * Null when both are filled and 3 to 30 characters long, else the message to show.
     */
    public static String checkLoginNamePwd(Context context, String account, String pwd) {
        // Emptiness is checked first, so lengthOk never gets null.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return getString(context, "eg_new_string_email_chgpwd_tip1");
        }
        if (!lengthOk(account)) {
            return getString(context, "eg_new_string_phone_chgpwd_account_tip");
        }
        if (!lengthOk(pwd)) {
            return getString(context, "eg_new_pay_input_pwd_check_tip");
        }
        return null;
    }

    /**
     * Same rules as login.
     */
    public static String checkRegisterPwd(Context context, String account, String pwd) {
        return checkLoginNamePwd(context, account, pwd);
    }

    /**
     * Null when both are filled, the account is 3 to 30 characters and the phone number is
     * digits only.
     */
    public static String checkPhoneNumberAndAccount(Context context, String phone, String account) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(account)) {
            return getString(context, "eg_new_string_email_chgpwd_tip1");
        }
        if (!lengthOk(account)) {
            return getString(context, "eg_new_string_phone_chgpwd_account_tip");
        }
        // isDigitsOnly tests each char with Character.isDigit, so digits of other scripts pass
        // too.
        if (!TextUtils.isDigitsOnly(phone)) {
            return getString(context, "eg_new_string_phonenumber_error");
        }
        return null;
    }

    /**
     * Null when the new password is 3 to 30 characters and the confirmation matches it.
     */
    public static String checkChangePwd(Context context, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(newPwd)) {
            return getString(context, "eg_new_pay_input_pwd_isnull_tip");
        }
        if (!lengthOk(newPwd)) {
            return getString(context, "eg_new_pay_input_pwd_check_tip");
        }
        // A null confirmPwd makes equals false and gives the mismatch message.
        if (!newPwd.equals(confirmPwd)) {
            return getString(context, "eg_string_check_pwd_not_same");
        }
        return null;
    }
}
