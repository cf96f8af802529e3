package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants;

public class Constants {

	/** The product packages that share this code. */
	public enum PACKAGE_ID {
		EU_DVBT_WIFI,
		EU_DVBT_USB
	}

	/** What the player shows: a live channel or a recorded file. */
	public enum PlayMode {
		CHANNEL,
		FILE
	}

	/** This package is the Wi-Fi one. */
	public static PACKAGE_ID getPackageId() {
		return PACKAGE_ID.EU_DVBT_WIFI;
	}
}
