package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

/**
 * The countries offered for a channel scan; FrequencyInfo gives each its frequency plan.
 */
public enum COUNTRY_NO {
	AUSTRALIA,
	COLOMBIA,
	DENMARK,
	FRANCE,
	GERMANY,
	INDIA,
	ITALY,
	PANAMA,
	SINGAPORE,
	SPAIN,
	TAIWAN,
	THAILAND,
	TURKEY,
	UNITED_KINGDOM,
	UNITED_STATES_OF_AMERICA,
	DVB_T2_1700kHz_Radio
}
