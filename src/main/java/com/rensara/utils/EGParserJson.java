/*
 * Turns JSON response bodies from the SDK's server into result objects or saved preferences. Most
 * parsers read a "code" field through str2Int, treat 0 as success and then read fields under
 * "result", while a nonzero code leads to the server's "reason" text or a log line. The
 * NetworkResult parsers send a null body to networkErr and a body that fails to parse or lacks an
 * expected key to serverErr. The UserInfo parsers start from a cleared object and call clear()
 * again on any parse error, so callers test code and uid rather than catch exceptions.
 * parserGoogleKeyJson and parserSyncCfg store what they find through EGUtil.savePref and return
 * nothing.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EGParserJson {
    private static String TAG = "EGParserJson";

    /**
     * Any parse failure, including null or text such as "ok", gives defaultValue. Every caller
     * passes -1, so a malformed code never reads as success 0. Callers fetch code with getString,
     * which in org.json also returns a numeric value as text, so both 0 and "0" end up as 0.
     */
    private static int str2Int(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Get Order Id Json
     */
    public static NetWorkMgr.NetworkResult parserGetOrderId(String json) {
        NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();
        if (null != json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result.code = str2Int(jsonObject.getString("code"), -1);
                // On success the order id becomes the result; on any other code the reason text
                // takes its place, so callers must check code before using result as an id.
                if (0 == result.code) {
                    JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                    result.result = resultJsonObject.getString("orderId");
                } else {
                    result.result = jsonObject.getString("reason");
                }
            } catch (Exception e) {
                // Reached for unparseable text or a missing key, such as a success body without
                // result.orderId.
                result.serverErr();
            }
        } else {
            // A null body goes to networkErr rather than serverErr, so callers can tell no reply
            // from a bad one.
            result.networkErr();
        }
        return result;
    }

    public static NetWorkMgr.NetworkResult parserGetResult(String json) {
        NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();
        if (null != json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result.code = str2Int(jsonObject.getString("code"), -1);
                if (0 == result.code) {
                    JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                    // Both keys are optional. When both are present, price is read second and
                    // wins: {egPoint:"5", price:"0.99"} yields "0.99". With neither key, result
                    // keeps whatever the constructor set.
                    if (resultJsonObject.has("egPoint")) {
                        result.result = resultJsonObject.getString("egPoint");
                    }
                    if (resultJsonObject.has("price")) {
                        result.result = resultJsonObject.getString("price");
                    }
                } else {
                    result.result = jsonObject.getString("reason");
                }
            } catch (Exception e) {
                result.serverErr();
            }
        } else {
            result.networkErr();
        }
        return result;
    }

    /**
     * Post Json: code and reason
     */
    public static NetWorkMgr.NetworkResult parserPostJson(String json) {
        NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();
        if (null != json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result.code = str2Int(jsonObject.getString("code"), -1);
                // Unlike the parsers above, reason is read whatever the code, so a success body
                // must carry reason too or the call ends in serverErr.
                result.result = jsonObject.getString("reason");
            } catch (Exception e) {
                result.serverErr();
            }
        } else {
            result.networkErr();
        }
        return result;
    }

    /**
     * Json Get Google Key
     */
    public static void parserGoogleKeyJson(String json, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Integer.valueOf throws on a non-numeric code, so that case lands in the catch and
            // logs the same failure message as a nonzero code.
            int code = Integer.valueOf(jsonObject.getString("code"));
            if (code != 0) {
                EGUtil.log(TAG, "google key get fail");
            } else {
                JSONObject resultJson = jsonObject.getJSONObject("result");
                String key = resultJson.getString("key");
                // An empty key writes nothing, so any googleKey stored earlier stays in place.
                if (!TextUtils.isEmpty(key))
                    EGUtil.savePref(activity, "googleKey", key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EGUtil.log(TAG, "google key get fail");
        }
    }

    /**
     * Json Get Local Config
     */
    public static void parserSyncCfg(String json, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Unlike the other parsers this reads code with getInt, so a missing or non-numeric
            // code ends in the silent catch below rather than defaulting to -1.
            int code = jsonObject.getInt("code");
            if (code != 0) {
                EGUtil.log(TAG, "parseCfg code " + code);
                return;
            }
            JSONObject resultJson = jsonObject.getJSONObject("result");
            JSONArray pairs = resultJson.getJSONArray("paramInfoList");
            // An empty parameter list is logged and saves nothing; a missing list makes
            // getJSONArray throw and ends in the catch.
            if (null == pairs || pairs.length() <= 0) {
                EGUtil.log(TAG, "parseCfg pairs null");
                return;
            }
            int cnt = pairs.length();
            for (int i = 0; i < cnt; ++i) {
                JSONObject pair = pairs.getJSONObject(i);
                String k = pair.getString("paramKey");
                String v = pair.getString("paramValue");
                // Values arrive URL-encoded and are stored decoded, e.g. "a%20b" becomes "a b".
                // Pairs with an empty key or empty decoded value are skipped. A malformed escape
                // throws and stops the loop, but pairs saved before it stay saved.
                v = URLDecoder.decode(v, "UTF-8");
                if (null != k && null != v && k.length() > 0 && v.length() > 0) {
                    EGUtil.savePref(activity, k, v);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fast Register Json
     *
     * @return UserInfo
     */
    public static EGSDK.UserInfo parserFastRegister(String json) {
        // Starting from clear() and calling clear() again in the catch means a failed parse
        // returns the same cleared state as a fresh object.
        EGSDK.UserInfo userInfo = new EGSDK.UserInfo();
        userInfo.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            userInfo.code = str2Int(jsonObject.getString("code"), -1);
            if (0 == userInfo.code) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                JSONObject userinfoObject = resultObject.getJSONObject("userinfo");
                String isBindEmail = userinfoObject.getString("isBindEmail");
                String isBindPhone = userinfoObject.getString("isBindPhone");
                String isBindEgAccount = userinfoObject.getString("isBindEgAccount");
                String shortUid = userinfoObject.getString("shortUid");
                String longUid = userinfoObject.getString("uid");
                String username = userinfoObject.getString("username");
                String token = userinfoObject.getString("accessToken");
                // Fields are copied only when shortUid is non-empty, so a success code with an
                // empty shortUid returns code 0 with no user filled in; callers need uid as well
                // as code.
                if (null != shortUid && shortUid.length() > 0) {
                    // An empty username is stored as null here, whereas parserLoginJson leaves
                    // account as clear() set it.
                    userInfo.account = TextUtils.isEmpty(username) ? null : username;
                    userInfo.longUid = longUid;
                    userInfo.uid = shortUid;
                    userInfo.token = token;
                    // Only the exact text "1" counts as bound; "true" or "0" give false.
                    userInfo.phonebound = null != isBindPhone && isBindPhone.contentEquals("1");
                    userInfo.emailBound = null != isBindEmail && isBindEmail.contentEquals("1");
                    userInfo.accountBound = null != isBindEgAccount && isBindEgAccount
                            .contentEquals("1");
                }
            }
        } catch (Exception ex) {
            userInfo.clear();
        }
        return userInfo;
    }

    /**
     * Register Json
     */
    public static EGSDK.UserInfo parserRegJson(String json) {
        EGSDK.UserInfo userInfo = new EGSDK.UserInfo();
        userInfo.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only the code is taken from a registration reply. A parse failure is swallowed and
            // leaves the object as clear() set it; no user fields are filled in either way.
            userInfo.code = str2Int(jsonObject.getString("code"), -1);
        } catch (Exception ex) {
        }
        return userInfo;
    }

    /**
     * Login Json
     *
     * @return UserInfo
     */
    public static EGSDK.UserInfo parserLoginJson(String json) {
        EGSDK.UserInfo userInfo = new EGSDK.UserInfo();
        userInfo.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            userInfo.code = str2Int(jsonObject.getString("code"), -1);
            if (0 == userInfo.code) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                JSONObject userinfoObject = resultObject.getJSONObject("userinfo");
                String isBindEmail = userinfoObject.getString("isBindEmail");
                String isBindPhone = userinfoObject.getString("isBindPhone");
                String isBindEgAccount = userinfoObject.getString("isBindEgAccount");
                String shortUid = userinfoObject.getString("shortUid");
                String longUid = userinfoObject.getString("uid");
                String username = userinfoObject.getString("username");
                String token = userinfoObject.getString("accessToken");
                if (null != shortUid && shortUid.length() > 0) {
                    if (null != username && username.length() > 0) {
                        userInfo.account = username;
                    }
                    userInfo.longUid = longUid;
                    userInfo.uid = shortUid;
                    userInfo.token = token;
                    userInfo.phonebound = null != isBindPhone && isBindPhone.contentEquals("1");
                    userInfo.emailBound = null != isBindEmail && isBindEmail.contentEquals("1");
                    userInfo.accountBound = null != isBindEgAccount && isBindEgAccount
                            .contentEquals("1");
                }
            }
        } catch (Exception ex) {
            userInfo.clear();
        }
        return userInfo;
    }

    /**
     * GG Json: true when not null and not empty
     */
    public static boolean parserGGJson(String json) {
        // Any non-empty string returns true, even " " or an error body, since no JSON is parsed.
        if (json == null || "".equals(json)) {
            return false;
        }
        return true;
    }
}
