/*
 * Central dispatcher that loads modules by reflection from a config string, forwards every
 * lifecycle callback to each module, and routes string-based calls. A call first goes to the first
 * module listening for the action, then to the named module (exact name, then alias) or to the
 * default module, which is the first one loaded; a listener's result wins over the target's.
 * callModule turns the pipe-delimited params into a Request and chooses a handler: built-in User
 * and Pay actions, a reflective onCall<Action> method, or Module.onCall. init must run before any
 * call or lifecycle method, since it creates the module list.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PlatformMgr  implements LifeCircle{
	private static final String TAG = "PlatformMgr";
	/**
	 * Entries are separated by ';'. Each one is a class simple name in com.obdero.platform,
	 * optionally followed by ':' and a comma list of aliases. Spaces are stripped before parsing,
	 * and the first entry that loads becomes the default module.
	 */
	private String MODULES_CFG = "Mngo:User,Pay;OBBDownload;Common;AppsFlyer";
	  
	public static final String MODULE_USER = "User";
	public static final String MODULE_PAY = "Pay";
	public static final String MODULE_NATIVE = "Native";
	
	public static final String ACT_LOGIN = "Login";
	public static final String ACT_LOGOUT = "Logout";
	public static final String ACT_SWITCH = "SwitchAccount";
	public static final String ACT_EXIT = "Exit";
	public static final String ACT_PAY = "Pay";
	public static final String ACT_UCENTER = "PersonalCenter";
	public static final String ACT_DESTROY = "Destroy";
	public static final String ACT_BBS = "Bbs";	
	public static final String ACT_LOGIN_RESULT = "LoginResult";
	public static final String ACT_LOGOUT_RESULT = "LogoutResult";
	public static final String ACT_EXIT_RESULT = "ExitResult";
	public static final String ACT_PAY_RESULT = "PayEvent";
	public static final String CALL_RESULT_SUCCESS = "Result=Success";
	public static final String CALL_RESULT_FAIL = "Result=Fail";
	
	public static final String KEY_ACTION = "Action";  
	public static final String KEY_MODULE = "Module";
	public static final String KEY_RESULT = "Result";
	public static final String KEY_UID = "Uid";
	
	private static boolean mNativeEnabled = true;
	private static boolean mJavaNativeEnabled = false;
	protected List<Module> mModules;
	protected Module mDefaultModule;
	protected static PlatformMgr mInstance = null;
	private Activity mActivity;
	
	public static PlatformMgr getInstance(){
		if(mInstance == null){
			mInstance = new PlatformMgr();
		}
		return mInstance;
	}
	
	public Context getContext(){
		return mActivity;
	}
	
	public Activity getActivity(){
		return mActivity;
	}
	
	public void setNativeEnabled(boolean enabled){
		mNativeEnabled = enabled;
	}

	public void setJavaNativeEnabled(boolean enabled){
		mJavaNativeEnabled = enabled;
	}
	
	public void addModule(Module module){
		if(mModules != null){
			mModules.add(module);
		}
	}
	
	/**
	 * Goes straight to the default module and skips listener dispatch; if mDefaultModule is null,
	 * callModule returns CALL_RESULT_FAIL.
	 */
	public static String call(String action, String params){
		return callModule(PlatformMgr.getInstance().mDefaultModule, action, params);
	}
	
	/**
	 * Listeners run before the target, so a module that listens for the action and is also the
	 * target gets invoked twice. Example: moduleName "User" matches no module name, then matches
	 * an alias of the "Mngo" entry; Mngo's result is returned unless a listener answered. A name
	 * that matches neither gives CALL_RESULT_FAIL, unless a listener answered.
	 */
	public static String call(String moduleName, String action, String params){
		String listenerResult = dispatchCallToListener(action, params);
		
		// Both null and "Default" select the default module through call(action, params).
		if(moduleName == null || moduleName.contentEquals("Default")){
			String result = call(action, params);
			if(listenerResult != null){
				return listenerResult;
			}
			return result;
		}else{
			// Only the first module whose name matches is called.
			for (Module module : PlatformMgr.getInstance().mModules) {
				if(module != null && module.isName(moduleName)){ 
					String result = callModule(module, action, params);
					if(listenerResult != null){
						return listenerResult;
					}
					return result;
				}
			}
			
			// Aliases are checked only when no module matched by exact name, so a real module name
			// takes precedence over another module's alias.
			for (Module module : PlatformMgr.getInstance().mModules) {
				if(module != null && module.hasAlias(moduleName)){ 
					String result = callModule(module, action, params);
					if(listenerResult != null){
						return listenerResult;
					}
					return result;
				}
			}
		}
		
		if(listenerResult == null){
			return CALL_RESULT_FAIL;
		}
		return listenerResult;
	}
	
	/**
	 * The moduleName argument is sent as the action to every module. Listeners are skipped, each
	 * module's result is ignored, and success is always reported.
	 */
	public static String callAll(String moduleName, String params){
		for (Module module : PlatformMgr.getInstance().mModules) {
			if(module != null ){ 
				callModule(module, moduleName, params);
			}
		}
		
		return CALL_RESULT_SUCCESS;
	}
	
	/**
	 * The uid becomes the param string "Uid=<uid>" sent to the "Native" target; for example, uid
	 * 42 gives "Uid=42".
	 */
	public static String callLoginResult(String uid){
		return PlatformMgr.call(PlatformMgr.MODULE_NATIVE, PlatformMgr.ACT_LOGIN_RESULT, PlatformMgr.KEY_UID+"="+uid);
	}
	
	public static String callLogoutResult(){
		return PlatformMgr.call(PlatformMgr.MODULE_NATIVE, PlatformMgr.ACT_LOGOUT_RESULT, "");
	}

	public static String callExitResult(){
		return PlatformMgr.call(PlatformMgr.MODULE_NATIVE, PlatformMgr.ACT_EXIT_RESULT, "");
	}
	

	public static String callPayEvent(String params){
		logD("callPayEvent");

		return PlatformMgr.call(PlatformMgr.MODULE_NATIVE, PlatformMgr.ACT_PAY_RESULT, params);
	}
	
	/**
	 * Dispatch order: fixed User actions, then Pay, then a reflective onCall<Action>(Request) on
	 * com.obdero.platform.<mName>, then Module.onCall.
	 */
	private static String callModule(Module module, String action, String params){
		// A null module yields CALL_RESULT_FAIL. Once a module is present the default becomes
		// success, which the User and Pay branches return unless Exit sets its own value.
		String result = CALL_RESULT_FAIL;
		if(module != null){
			Request req = new Request(module.mName, action, Util.getInfoMap(params));
			
			boolean isCallableByRefect = false;
			result = CALL_RESULT_SUCCESS; //默认都执行成功
			// These six actions reach the User hooks only when the module is a User; any other
			// module falls through to the Pay check and then to reflection.
			if((action.contentEquals(PlatformMgr.ACT_LOGIN) 
					|| action.contentEquals(PlatformMgr.ACT_LOGOUT) 
					|| action.contentEquals(PlatformMgr.ACT_SWITCH)
					|| action.contentEquals(PlatformMgr.ACT_EXIT)
					|| action.contentEquals(PlatformMgr.ACT_DESTROY)
					|| action.contentEquals(PlatformMgr.ACT_UCENTER))
					&& module instanceof User){
				User user = (User)module;
				if(action.contentEquals(PlatformMgr.ACT_LOGIN)){
					user.onLogin();
				}else if(action.contentEquals(PlatformMgr.ACT_LOGOUT)){
					user.onLogout();
				}else if(action.contentEquals(PlatformMgr.ACT_SWITCH)){
					user.onSwitchAccount();
				}else if(action.contentEquals(PlatformMgr.ACT_EXIT)){
					// Exit is the only built-in action whose result comes from the module: the
					// boolean becomes "true" or "false".
					boolean r = user.onExit();
					result = ""+r;
				}else if(action.contentEquals(PlatformMgr.ACT_DESTROY)){
					// Destroy tears down the whole manager, not only this module: every module's
					// onDestroy runs and the global variables are cleared.
					mInstance.onDestroy();
				}else if(action.contentEquals(PlatformMgr.ACT_UCENTER)){
					user.onUserCenter();
				}
			}else if(action.contentEquals(PlatformMgr.ACT_PAY)//支付相关
					&& !action.contains("PaySuccess")
					&& module instanceof Pay){
				// The parsed Request is passed to onBuy, and the call reports success.
				Pay pay = (Pay)module;
				pay.onBuy(req);
			}else{ //其他事件
				try {
					// Example: action "Share" on module "Common" looks up
					// com.obdero.platform.Common and its public method onCallShare(Request);
					// getMethod also finds inherited public methods.
					Class<?> c = Class.forName("com.obdero.platform."+module.mName);
					String methodName = "onCall" + action;
					Class<?>[] inParams = new Class[]{Request.class};
					Method method = c.getMethod(methodName, inParams);
					if(method != null){
						Object res = method.invoke(module, req);
						// Only a non-null String return counts as handled. A null return leaves
						// the flag false, so Module.onCall supplies the result.
						if(res != null && res instanceof String){
							isCallableByRefect = true;
						}
						result = (String)res;
						logD("\t callModule done by reflect " + module.mName+".onCall" + action);
					}
					
				} catch (InvocationTargetException e) { // the handler itself failed
					// An exception thrown inside the handler is reported as failure, with no
					// fallback to onCall.
					isCallableByRefect = true;
					result = CALL_RESULT_FAIL;
				} catch (Exception e) {}
				
				// The flag stays false on any other reflection failure, such as a missing class or
				// method or an access error, because that exception is swallowed; onCall then
				// decides the result.
				if(!isCallableByRefect){ //反射调用失败
					result = module.onCall(req);
				}
			}
			
			logD("callModule "+(module!=null?module.mName:"null")+"." + action+" ["+params+"]"+" result:"+result);
			return result;
		}
		return CALL_RESULT_FAIL;
	}
	
	/**
	 * Returns the result of the first module, in load order, that listens for the action, or null
	 * when none does; no other listeners are called.
	 */
	private static String dispatchCallToListener(String action, String params){
		for (Module module : PlatformMgr.getInstance().mModules) {
			if(module != null && module.isListenAction(action)){
				logD("dispatchCallToListener find intrested:" + module.mName);
				return callModule(module, action, params);
			}
		}
		
		return null;
	}
	
	/**
	 * Modules are loaded before the activity is forwarded, so mModules exists for every later
	 * lifecycle call; calling init again rebuilds the list from the config.
	 */
	public void init(Activity activity) {
		this.mActivity = activity;
		loadModules();
		for (Module module : mModules) {
			module.init(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		for (Module module : mModules) {
			module.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (Module module : mModules) {
			module.onNewIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		for (Module module : mModules) {
			module.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onPause() {
		for (Module module : mModules) {
			module.onPause();
		}
	}

	@Override
	public void onResume() {
		for (Module module : mModules) {
			module.onResume();
		}
	}

	@Override
	public void onStart() {
		for (Module module : mModules) {
			module.onStart();
		}
	}
	
	@Override
	public void onRestart() {
		for (Module module : mModules) {
			module.onRestart();
		}
	}
	
	@Override
	public void onStop() {
		for (Module module : mModules) {
			module.onStop();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		for (Module module : mModules) {
			module.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Module module : mModules) {
			module.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (Module module : mModules) {
			module.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Shared variables are cleared only after all modules have torn down, so modules can still
	 * read them in their own onDestroy.
	 */
	@Override
	public void onDestroy() {
		for (Module module : mModules) {
			module.onDestroy();
		}
		
		GlobalVar.getInstance().destroy();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		for (Module module : mModules) {
			module.onConfigurationChanged(newConfig);
		}
	}
	
	/**
	 * Thin wrappers over GlobalVar; stored values are lost when onDestroy runs.
	 */
	public void addVar(String key, Object value){
		GlobalVar.getInstance().add(key, value);
	}
	
	public Object getVar(String key){
		return GlobalVar.getInstance().get(key);
	}
	
	public static void logD(String message) {
		Log.d(TAG, message);
	}
	
	public static void logD(String tag, String message) {
		Log.d(tag, message);
	}
	
	public static void logE(String message) {
		Log.e(TAG, message);
	}
	
	public static void logE(String tag, String message) {
		Log.e(tag, message);
	}
	

	private boolean loadModules(){
		//实例化模块
		mModules = new ArrayList<Module>();
		String[] modules = MODULES_CFG.replaceAll(" ", "").split(";");
		// Counts only modules that actually loaded, so if the first entry fails, the next one that
		// loads becomes the default.
		int i = 0;
		for (String m : modules) {
			logD("try loadModule "+ m);
			System.out.println(TAG + "try loadModule "+ m);
			// The class is chosen by the name before ':', and the full entry is then parsed to set
			// the name and aliases on the instance.
			Module module = doLoadModuleByName(Module.getNameFromInfo(m));
			
			if(module != null){
				module.setModuleNameInfo(m);
				mModules.add(module);
				if(i == 0){
					mDefaultModule= module;
				}
				i++;
			}
		}
		return true;
	}
	
	
	/**
	 * Tries a public static getModule() first; the Class object passed as receiver is ignored for
	 * a static method. It then falls back to a public no-arg constructor. Returns null when both
	 * fail or the created object is not a Module.
	 */
	private static Module doLoadModuleByName(String name){
		Module module = null;
		Exception loadError = null;
		try {
			Class<?> c = Class.forName("com.obdero.platform."+name);
			Method m = c.getMethod("getModule");
			Object res = m.invoke(c);
			module = (Module)res;
			logD("\t getModule by static getModule()");
		} catch (Exception e) {
			loadError = e;
		}
		
		//静态getModule()失败时改用newInstance()
		if(loadError != null){
			try {
				Class<?> c = Class.forName("com.obdero.platform."+name);
				Object obj = c.newInstance();
				if(obj!=null&&obj instanceof Module){
					module = (Module)obj;
					logD("\t getModule by reflect newInstance()");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadError.printStackTrace();
		}
		
		return module;
	}

}
