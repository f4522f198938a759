package com.obdero.platform.api;

/**
 * Payment action that PlatformMgr.callModule dispatches to a module that implements it.
 */
public interface Pay {
	/**
	 * A module that does not implement Pay gets no buy request.
	 */
	public void onBuy(Request req);
}
