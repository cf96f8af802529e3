package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

public class StringUtil {
	/** The last of the tokens, or "" when there is none. */
	public static String getLastToken(String[] tokens) {
		return tokens == null || tokens.length == 0 ? "" : tokens[tokens.length - 1];
	}

	/** The text of a zero-terminated byte string, trimmed; "" for null. */
	public static String smartString(byte[] bytes) {
		if (bytes == null) return "";
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) end++;
		return new String(bytes, 0, end).trim();
	}
}
