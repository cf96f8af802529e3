package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import android.content.Context;

import com.valups.brengine.BREngine;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;

/**
 * Sets the engine's character set (the one it decodes service and event texts with that carry no
 * character table) for the selected country.
 */
public class ChracterSetManager {
	private static final String TAG = ChracterSetManager.class.getSimpleName();

	public static final String DEFAULT_CHARACTER_SET = "ISO-8859-1";

	private static ChracterSetManager instance;

	private final AppDelegate appDelegate;

	private ChracterSetManager(AppDelegate appDelegate) {
		this.appDelegate = appDelegate;
	}

	/** One instance for the application (a new application, as in a new test, gets a new one). */
	public static synchronized ChracterSetManager getCharacterSetManager(Context context) {
		AppDelegate appDelegate = (AppDelegate) context.getApplicationContext();
		if (instance == null || instance.appDelegate != appDelegate) {
			instance = new ChracterSetManager(appDelegate);
		}
		return instance;
	}

	/** The character set of a country: Latin-5 for Turkey, Latin-1 for every other one. */
	private static String getDefaultCharacterSet(String countryCode) {
		if ("TUR".equals(countryCode)) {
			return "ISO-8859-9";
		}
		return DEFAULT_CHARACTER_SET;
	}

	/**
	 * Keeps the engine's current set in AppDelegate (restored by the main screen when a scan is
	 * given up) and sets the one of the selected country.
	 */
	public void setCharacterSetByDefault() {
		BREngine engine = appDelegate.getTvnbEngine();
		String countryCode = appDelegate.getSelectedCountryCode();
		String characterSet = getDefaultCharacterSet(countryCode);
		appDelegate.setPreviousCS(engine.getCharacterSet());
		engine.setCharacterSet(characterSet);
		BNLogger.i(TAG, "country=%s characterSet=%s", countryCode, characterSet);
	}
}
