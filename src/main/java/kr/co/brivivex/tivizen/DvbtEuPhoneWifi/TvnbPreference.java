/*
 * Reads and writes the app's settings in one private SharedPreferences file, with a getter and a
 * setter per key. Each setter saves with commit, which writes on the calling thread and returns
 * once the file is written; each getter returns a fixed default while its key has never been
 * saved.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings. Defaults follow AppDelegate's field defaults.
 */
public class TvnbPreference {
	/**
	 * Renaming the file or a key leaves earlier values under the old name, so the getters fall
	 * back to their defaults.
	 */
	private static final String PREF_NAME = "pref_tvnb";
	private static final String KEY_SELECTED_COUNTRY_CODE = "selected_country_code";
	private static final String KEY_CURRENT_CH_INDEX = "current_ch_index";
	private static final String KEY_CURRENT_FL_INDEX = "current_fl_index";
	private static final String KEY_SELECTED_PLAY_TYPE = "selected_play_type";
	private static final String KEY_LAST_DEVICE_SSID = "last_device_ssid";
	private static final String KEY_DEVICE_PASSWORD = "device_password";
	private static final String KEY_BLUETOOTH_MSG_SHOW = "bluetooth_msg_show";
	private static final String KEY_HAS_EVER_PAIRED = "has_ever_paired";
	private static final String KEY_HD_CHANNEL_MSG_SHOW = "hd_channel_msg_show";
	private static final String KEY_AUTO_ROTATE = "auto_rotate";
	private static final String KEY_BACKGROUND_PLAY_MODE = "background_play_mode";

	/** Where the channel list comes from: AUTO is the engine's scanned list. */
	public enum ChannelModeType {
		AUTO
	}

	private final SharedPreferences pref;

	public TvnbPreference(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Always AUTO: no mode is stored, and the enum has no other value.
	 */
	public ChannelModeType getChannelMode() {
		return ChannelModeType.AUTO;
	}

	/**
	 * Null until a country is saved; ChracterSetManager then falls back to Latin-1, since its
	 * Turkey check is a null-safe equals.
	 */
	public String getSelectedCountryCode() { return pref.getString(KEY_SELECTED_COUNTRY_CODE, null); }
	public void setSelectedCountryCode(String code) { pref.edit().putString(KEY_SELECTED_COUNTRY_CODE, code).commit(); }

	public int getCurrentChIndex() { return pref.getInt(KEY_CURRENT_CH_INDEX, 0); }
	public void setCurrentChIndex(int index) { pref.edit().putInt(KEY_CURRENT_CH_INDEX, index).commit(); }

	public int getCurrentFlIndex() { return pref.getInt(KEY_CURRENT_FL_INDEX, 0); }
	public void setCurrentFlIndex(int index) { pref.edit().putInt(KEY_CURRENT_FL_INDEX, index).commit(); }

	/**
	 * The default comes from AppDelegate's constant, so the two stay in step.
	 */
	public int getSelectedPlayType() { return pref.getInt(KEY_SELECTED_PLAY_TYPE, AppDelegate.VIDEO_TAB_SELECTED); }
	public void setSelectedPlayType(int type) { pref.edit().putInt(KEY_SELECTED_PLAY_TYPE, type).commit(); }

	/**
	 * The SSID and the password default to an empty string, not null, so callers can compare them
	 * without a null check.
	 */
	public String getLastDeviceSSID() { return pref.getString(KEY_LAST_DEVICE_SSID, ""); }
	public void setLastDeviceSSID(String ssid) { pref.edit().putString(KEY_LAST_DEVICE_SSID, ssid).commit(); }

	public String getDevicePassword() { return pref.getString(KEY_DEVICE_PASSWORD, ""); }
	public void setDevicePassword(String password) { pref.edit().putString(KEY_DEVICE_PASSWORD, password).commit(); }

	/**
	 * This flag and the four below it default to true until set false.
	 */
	public boolean isBluetoothMsgShow() { return pref.getBoolean(KEY_BLUETOOTH_MSG_SHOW, true); }
	public void setBluetoothMsgShow(boolean show) { pref.edit().putBoolean(KEY_BLUETOOTH_MSG_SHOW, show).commit(); }

	public boolean hasEverPaired() { return pref.getBoolean(KEY_HAS_EVER_PAIRED, true); }
	public void setHasEverPaired(boolean paired) { pref.edit().putBoolean(KEY_HAS_EVER_PAIRED, paired).commit(); }

	public boolean isHdChannelMsgShow() { return pref.getBoolean(KEY_HD_CHANNEL_MSG_SHOW, true); }
	public void setHdChannelMsgShow(boolean show) { pref.edit().putBoolean(KEY_HD_CHANNEL_MSG_SHOW, show).commit(); }

	public boolean isAutoRotate() { return pref.getBoolean(KEY_AUTO_ROTATE, true); }
	public void setAutoRotate(boolean autoRotate) { pref.edit().putBoolean(KEY_AUTO_ROTATE, autoRotate).commit(); }

	public boolean isBackgroundPlayMode() { return pref.getBoolean(KEY_BACKGROUND_PLAY_MODE, true); }
	public void setBackgroundPlayMode(boolean mode) { pref.edit().putBoolean(KEY_BACKGROUND_PLAY_MODE, mode).commit(); }
}
