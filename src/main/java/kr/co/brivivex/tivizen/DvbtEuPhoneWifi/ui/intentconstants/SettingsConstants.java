/*
 * Holds the extra key and integer codes that SettingsFragment puts into its result Intent, telling
 * the caller which action was chosen after settings close.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.intentconstants;

public class SettingsConstants {
    public static final String EXTRA_RESULT_TYPE = "extra_result_type";
    public static final String EXTRA_IS_RECORDING = "extra_is_recording";

    public static final int TYPE_NOTHING = 0;
    public static final int TYPE_MANUAL_SCAN = 1;
    public static final int TYPE_HOME_NETWORK = 2;
    public static final int TYPE_TETHERING = 3;
}
