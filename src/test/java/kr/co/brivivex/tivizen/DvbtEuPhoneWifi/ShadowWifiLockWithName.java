package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host fix: Robolectric's Wi-Fi lock has no binder, so its toString (which AppDelegate logs)
 * throws. This shadow keeps Robolectric's lock and gives it a name.
 */
@Implements(WifiManager.WifiLock.class)
public class ShadowWifiLockWithName extends ShadowWifiManager.ShadowWifiLock {
	@Implementation
	public String toString() {
		return "WifiLock";
	}
}
