/*
 * Base class for a pluggable platform module. It holds a name and optional aliases parsed from a
 * config entry, a list of action names it listens for, and the activity passed to init. The
 * manager matches calls against the name first and then the aliases, and it offers listened
 * actions to a module before the named target. Every lifecycle hook here is empty, so subclasses
 * override only what they need, and onCall is the fallback handler, which reports success.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Module implements LifeCircle {

	public String mName = "";
	/**
	 * Null when the config entry has no ':' part; hasAlias then always answers false.
	 */
	private String[] mAlias; //模块别名
	protected Activity mActivity;
	/**
	 * Scanned in order by isListenAction; the same action can be added twice, and unListenAction
	 * removes only the first match.
	 */
	protected List<String> mListenActions = new ArrayList<String>();
	
	//模块回调,默认返回成功
	public String onCall(Request req){
		return PlatformMgr.CALL_RESULT_SUCCESS;
	}
	
	//添加关注事件
	public void listenAction(String action){
		mListenActions.add(action);
	}
	
	//添加关注事件
	public void listenActions(String[] actions){
		for ( String a : actions) {
			listenAction(a);
		}
	}
	
	//添加关注事件
	public void listenActions(List<String> actions){
		for ( String a : actions) {
			listenAction(a);
		}
	}
	
	//移除关注事件
	public void unListenAction(String action){
		for ( String a : mListenActions) {
			if(action != null && action.contentEquals(a)){
				mListenActions.remove(a);
				break;
			}
		}
	}
	
	public boolean isListenAction(String action){
		for ( String a : mListenActions) {
			if(action != null && action.contentEquals(a)){
				return true;
			}
		}
		return false;
	}
	

	public void init(Activity activity) {
		this.mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onNewIntent(Intent intent) {
		
	}

	public void onPause() {
	}

	public void onResume() {
	}	
	
	public void onStart() {
	}
	
	public void onRestart(){
		
	}
	
	public void onStop(){}
	
	public void onSaveInstanceState(Bundle outState){}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){};
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}
	
	public void onDestroy() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

	public void onConfigurationChanged(Configuration newConfig) {
		

	}
	

	/**
	 * Parses an entry such as "Mngo:User,Pay" into the name "Mngo" and the aliases {"User","Pay"};
	 * an entry without ':', like "Common", sets only the name and leaves the aliases null.
	 */
	public boolean setModuleNameInfo(String info){
		
		if(info == null){ 
			PlatformMgr.logE("Module create info null");
		}
	 	String[] infos = info.split(":");
		String moduleName = null;
		String[] moduleAlias = null;
		if(infos.length >= 1){
			moduleName = infos[0];
			if(infos.length >= 2 && infos[1] != null){
				moduleAlias = infos[1].split(",");
				PlatformMgr.logD("Module added:"+moduleName+":"+infos[1]);
			}
		}else{
			PlatformMgr.logE("Module create info name null");
			return false;
		}
			
		mName = moduleName;
		mAlias = moduleAlias;
		
		return true;
	}
	
	/**
	 * Does the same name extraction as setModuleNameInfo without needing an instance, so the
	 * manager can pick the class to load before any module exists.
	 */
	public static String getNameFromInfo(String info){
		
	 	String[] infos = info.split(":");
		String moduleName = null;
		if(infos.length >= 1){
			moduleName = infos[0];
		}else{
			PlatformMgr.logE("Module create info name null");
		}
			
		return moduleName;
	}
	
	public boolean isName(String name){
		if(name != null && mName != null && mName.contentEquals(name)){
			return true;
		}
		return false;
	}
	
	public boolean hasAlias(String name){
		if(mAlias != null){
			for(String n: mAlias){
				if(n != null && n.contentEquals(name)){
					return true;
				}
			}
		}
		return false;
	}
}
