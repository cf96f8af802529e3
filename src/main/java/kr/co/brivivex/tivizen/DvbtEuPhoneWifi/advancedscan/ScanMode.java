package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan;

/** A scan of the whole plan of a country, or of one channel of it. */
public enum ScanMode {
	Normal,
	ManualScan
}
