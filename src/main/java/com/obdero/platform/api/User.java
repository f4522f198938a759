package com.obdero.platform.api;

/**
 * Account actions that PlatformMgr.callModule dispatches to a module that implements it.
 */
public interface User {
	public void onLogin();
	public void onLogout();
	public void onSwitchAccount();
	/**
	 * The one action that answers its caller, with a boolean.
	 */
	public boolean onExit();
	public void onUserCenter();
}
