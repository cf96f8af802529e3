package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The countries offered for a scan (ISO 3166-1 alpha-3 code, display name, COUNTRY_NO) and the
 * frequency plan of each, taken from FrequencyInfo.
 */
public class CountryChannelListInfo {

	/** One country of the list. */
	public static class Country {
		public final String code;
		public final String name;
		public final COUNTRY_NO countryNo;

		Country(String code, String name, COUNTRY_NO countryNo) {
			this.code = code;
			this.name = name;
			this.countryNo = countryNo;
		}
	}

	/** One channel of a frequency plan: its centre frequency and bandwidth, both in Hz. */
	public static class ScanChannel {
		public final long frequency;
		public final int bandwidth;

		public ScanChannel(long frequency, int bandwidth) {
			this.frequency = frequency;
			this.bandwidth = bandwidth;
		}

		/** The frequency in MHz with at least one decimal: "474.0", "177.625". */
		public String getFrequencyMHzText() {
			BigDecimal mhz = BigDecimal.valueOf(frequency).movePointLeft(6).stripTrailingZeros();
			if (mhz.scale() < 1) {
				mhz = mhz.setScale(1);
			}
			return mhz.toPlainString();
		}
	}

	/** DVB_T2_1700kHz_Radio is left out: FrequencyInfo gives it no channel to scan. */
	private static final List<Country> COUNTRIES = Collections.unmodifiableList(Arrays.asList(
			new Country("AUS", "Australia", COUNTRY_NO.AUSTRALIA),
			new Country("COL", "Colombia", COUNTRY_NO.COLOMBIA),
			new Country("DNK", "Denmark", COUNTRY_NO.DENMARK),
			new Country("FRA", "France", COUNTRY_NO.FRANCE),
			new Country("DEU", "Germany", COUNTRY_NO.GERMANY),
			new Country("IND", "India", COUNTRY_NO.INDIA),
			new Country("ITA", "Italy", COUNTRY_NO.ITALY),
			new Country("PAN", "Panama", COUNTRY_NO.PANAMA),
			new Country("SGP", "Singapore", COUNTRY_NO.SINGAPORE),
			new Country("ESP", "Spain", COUNTRY_NO.SPAIN),
			new Country("TWN", "Taiwan", COUNTRY_NO.TAIWAN),
			new Country("THA", "Thailand", COUNTRY_NO.THAILAND),
			new Country("TUR", "Turkey", COUNTRY_NO.TURKEY),
			new Country("GBR", "United Kingdom", COUNTRY_NO.UNITED_KINGDOM),
			new Country("USA", "United States of America", COUNTRY_NO.UNITED_STATES_OF_AMERICA)));

	private static String selectedCountryCode;

	public static List<Country> getCountryList() {
		return COUNTRIES;
	}

	/** The country of the code, or null when the code is not in the list. */
	public static Country getCountry(String code) {
		for (Country country : COUNTRIES) {
			if (country.code.equals(code)) {
				return country;
			}
		}
		return null;
	}

	/** AppDelegate keeps this in step with its selected country. */
	public static void setSelectedCountryCode(String code) {
		selectedCountryCode = code;
	}

	public static String getSelectedCountryCode() {
		return selectedCountryCode;
	}

	/**
	 * The channels to scan for the country, in order: VHF, UHF, then the unusual VHF band
	 * (Australia, Denmark) and the unusual UHF band (Australia). Step i of a band is at
	 * startFrequency + i * bandwidth. Empty for a code not in the list.
	 */
	public static List<ScanChannel> getFrequencyPlan(String code) {
		List<ScanChannel> plan = new ArrayList<ScanChannel>();
		Country country = getCountry(code);
		if (country == null) {
			return plan;
		}
		COUNTRY_NO no = country.countryNo;
		// FrequencyInfo's getters overwrite and return the same instance, so each band is read
		// right after its getter.
		FrequencyInfo info = new FrequencyInfo();
		addBand(plan, info.getVhfFrequencyInfo(no));
		addBand(plan, info.getUhfFrequencyInfo(no));
		if (no == COUNTRY_NO.AUSTRALIA || no == COUNTRY_NO.DENMARK) {
			addBand(plan, info.getUnusualVhfFrequencyInfo(no));
		}
		if (no == COUNTRY_NO.AUSTRALIA) {
			addBand(plan, info.getUnusualUhfFrequencyInfo(no));
		}
		return plan;
	}

	private static void addBand(List<ScanChannel> plan, FrequencyInfo band) {
		for (int i = 0; i < band.count; i++) {
			plan.add(new ScanChannel(band.startFrequency + (long) i * band.bandwidth, band.bandwidth));
		}
	}
}
