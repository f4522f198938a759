/*
 * Sends game analytics events to the AppsFlyer SDK. init registers the SDK with AF_DEV_KEY and
 * starts tracking on the Application, and both report methods read mActivity. Requests carry
 * "key=value|key=value" parameter strings. onCallReportEvent passes all of them on as event
 * values. onCallReportPurchasEvent sends an af_purchase event whose revenue is the Money amount
 * reformatted by changeToYuan.
 */
package com.obdero.platform;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer extends Module {

	private static final String TAG = "AppsFlyerModule---";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

	public static Module getModule(){
		return new AppsFlyer();
	}

	@Override
	public void init (Activity activity) {
		logD("init");
		super.init(activity);
        // Of the four callbacks, only attribution failure does anything: it logs an error.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.e(TAG,"AppsFlyer init fail");
            }
        };
        AppsFlyerLib.getInstance().init(AF_DEV_KEY,conversionListener);
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
	}

	public void onCallReportPurchasEvent (final Request req) {
		logD("onCallReportPurchasEvent:" + req.getParamsStr());
		String moneyStr = req.get("Money");
		String yuanStr = changeToYuan(moneyStr);
		String currency = req.get("Currency");
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// af_revenue is the formatted string with its commas, e.g. Money "123456" gives
		// "1,234.56".
		eventValue.put("af_revenue", yuanStr);
		eventValue.put("af_currency", currency);
		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
	}

	public void onCallReportEvent(Request req) {
		logD("onCallReportEvent:" + req.getParamsStr());
		String eventName = req.get("EventName");
		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, getReqMap(req.getParamsStr()));
		// For Create_Platform_Uid, a present mUid parameter also becomes the customer user id,
		// which is set after the event has been tracked.
		if("Create_Platform_Uid".equals(eventName)){
			if(req.get("mUid")!=null){
				AppsFlyerLib.getInstance().setCustomerUserId(req.get("mUid"));
			}
		}
	}

	// parses "key=value|key=value" into an event map
	private Map<String, Object> getReqMap(String reqstr){
		// Example: "EventName=Lv|Lv=5|bad|=x|k=" gives {EventName=Lv, Lv=5}. "bad" has no '=',
		// "=x" starts with one, and "k=" splits into a single piece. A null string gives an empty
		// map.
		Map<String, Object>  eventData = new HashMap<String,Object>();
		if(reqstr != null){
			String entries[] = reqstr.split("\\|");
			for (int i = 0 ; i < entries.length ; i ++)
			{
				int index = entries[i].indexOf("=");
				if(index <= 0){
					continue;
				}
				String[] subparams = entries[i].split("=");
				if(subparams.length < 2) continue;
				if(subparams[0] == null) continue;
				try{
					// The value is everything after the first '=', so "u=a=b" maps u to "a=b". A
					// repeated key keeps its last value.
					eventData.put(subparams[0], entries[i].substring(index+1));                   
				}catch(Exception e){

				}
			}

		}
		return eventData;
	}
	/**
	 * Treats moneyStr as hundredths: "5" gives "0.05", "42" gives "0.42", and "-1234567" gives
	 * "-12,345.67". moneyStr must be non-empty, because charAt(0) is read first.
	 */
	private String changeToYuan(String moneyStr){
		StringBuffer yuanStr = new StringBuffer();
    	int flag = 0;
	    if(moneyStr.charAt(0) == '-'){
	       moneyStr = moneyStr.substring(1);
	    	flag = 1;
	    }
	    if(moneyStr.length() == 1){
	    	yuanStr.append("0.0").append(moneyStr);
	    	}else if(moneyStr.length() == 2){
	    		yuanStr.append("0.").append(moneyStr);
	    	}else{
		String p1 = moneyStr.substring(0, moneyStr.length() - 2);
		
		// Digits of p1 are appended right to left, with a comma before the 4th, 7th and each later
		// third digit, then the buffer is reversed: p1 "1234" builds "432,1", which becomes
		// "1,234".
		for (int i = 1; i <= p1.length(); i++) {
			if ((i - 1) % 3 == 0 && i != 1) {
				yuanStr.append(",");
			}
			yuanStr.append(p1.substring(p1.length() - i, p1.length() - i + 1));
		}
		yuanStr.reverse().append(".")
				.append(moneyStr.substring(moneyStr.length() - 2));
	    	}
		if(flag == 1){
	    	return "-" + yuanStr.toString();
	    }
		return yuanStr.toString();
	}

	private void logD (String out) {
		Log.d(TAG, out);
	}

}
