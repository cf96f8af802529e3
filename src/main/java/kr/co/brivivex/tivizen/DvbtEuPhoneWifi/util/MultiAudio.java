package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.content.Context;

import java.util.Locale;

/**
 * Audio language codes: the engine packs an ISO 639-2 code in an int, one character a byte.
 */
public class MultiAudio {
	/** e.g. 0x656E67 gives "eng". */
	public static String getAudioEnc(int code) {
		return "" + (char) ((code >> 16) & 0xFF) + (char) ((code >> 8) & 0xFF) + (char) (code & 0xFF);
	}

	/** The language's name in the user's language, or the code when it is not known. */
	public static String getEncodeDisplayName(Context context, String enc) {
		Locale user = context.getResources().getConfiguration().locale;
		Locale language = new Locale(enc);
		// Locale names the two-letter codes; a three-letter one is looked up among their ISO 639-2 codes.
		for (String code : Locale.getISOLanguages()) {
			if (new Locale(code).getISO3Language().equalsIgnoreCase(enc)) language = new Locale(code);
		}
		String name = language.getDisplayLanguage(user);
		return name.isEmpty() || name.equalsIgnoreCase(enc) ? enc.toUpperCase(Locale.US) : name;
	}
}
