package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

/**
 * PES buffering time the engine uses before play starts, per country.
 */
public class CountryBufferingTimeInfo {
	/** Every country, and no country (null), uses this time. */
	public static final int DEFAULT_PES_BUFFERING_TIME_MILLI = 1000;

	public static int getPESBufferingTime_Milli(String countryCode) {
		return DEFAULT_PES_BUFFERING_TIME_MILLI;
	}
}
