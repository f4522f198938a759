package com.obdero.platform.channelutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {

	/**
	 * Hex digest, with the given algorithm (e.g. "MD5"), of the package's first signing
	 * certificate; "" when it cannot be read.
	 */
	public static String getSingInfo(Activity activity, String packageName, String algorithm) {
		try {
			// A missing package, no signature or an unknown algorithm all end in the catch.
			byte[] cert = activity.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
			byte[] digest = MessageDigest.getInstance(algorithm).digest(cert);
			// The width keeps leading zeros: 16 MD5 bytes give "%032x", 20 SHA-1 bytes give
			// "%040x".
			return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
