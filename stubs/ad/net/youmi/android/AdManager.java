// Stand-in for the youmi ad SDK's AdManager: the ad service can't be had here and is not rebuilt.
// It only lets the app's code run; it serves no ads.
package net.youmi.android;

public class AdManager {

	public static void init(String appId, String appSecret, int requestInterval, boolean encryptLog) {
	}
}
