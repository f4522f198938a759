/*
 * Carries one call's action, module name and string parameters in a map, with typed and serialized
 * views of that map. The dispatch constructor writes the action and module into the map under the
 * "Action" and "Module" keys, and getParamsStr leaves those two keys out when it rebuilds the
 * pipe-delimited form.
 */
package com.obdero.platform.api;

import java.util.Map;

public class Request {
	public String mAction;
	public String mModule;
	public Map<String, String> mReq;
	
	public Request(String module, String action, Map<String, String> req){
		mReq = req;
		mModule = module;
		mAction = action;
		mReq.put(PlatformMgr.KEY_ACTION, mAction);
		mReq.put(PlatformMgr.KEY_MODULE, mModule);
		System.out.println("Request-------req = " + mReq);
	}
	/**
	 * Built from a raw string only, so mAction and mModule stay null even when the string contains
	 * Action or Module keys.
	 */
	public Request(String info){
		mReq = Util.getInfoMap(info);
	}
	
	public String get(String key){
		return mReq.get(key);
	}
	
	public void set(String key, String value){
		mReq.put(key, value);
	}
	
	public int getInt(String key, int defaultValue){
		try {
			String str = get(key);
			if (str != null) {
				defaultValue = Integer.valueOf(str);
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * Pairs come out in HashMap iteration order, which need not match the order of the original
	 * string.
	 */
	public String getParamsStr(){
		String params = "";
		for(String key : mReq.keySet()){
			if(key.contentEquals(PlatformMgr.KEY_ACTION) || key.contentEquals(PlatformMgr.KEY_MODULE)){
				continue;
			}
			String value = mReq.get(key);
			params = params + key + "=" + (value==null?"":value) + "|";
		}
		if(params.endsWith("|")){
			int length = params.length();
			params = params.substring(0, length-1);
		}
		
		return params;
	}
	
	public String getAction(){
		return mAction;
	}
	
	public String getModuleName(){
		return mModule;
	}
}
