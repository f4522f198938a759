package com.obdero.platform.channelutils;

/**
 * The channel's identifiers for the SDK; they are sent to the game server as app_id and
 * platform_id.
 */
public class ChannelConfig {
	/**
	 * Compile-time constants: classes using them hold a copy, so a change needs every user
	 * rebuilt.
	 */
	public static final String MNGO_APPID = "YOUR_MNGO_APPID";
	public static final String MNGO_CLIENT_APPKEY = "YOUR_MNGO_CLIENT_APPKEY";
	public static final String MNGO_CHANNELID = "YOUR_MNGO_CHANNELID";
}
